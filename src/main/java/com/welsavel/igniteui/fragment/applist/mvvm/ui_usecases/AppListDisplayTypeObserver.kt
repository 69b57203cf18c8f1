/*
 * Rebuilds the app list's RecyclerView each time the observed display type changes. It asks the
 * supplied factory for a new adapter, uses a grid layout for type 2 and a linear one for any other
 * type, then attaches both and reapplies the accessibility and animation settings through the
 * shared use-case object.
 */
package com.welsavel.igniteui.fragment.applist.mvvm.ui_usecases

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase

class AppListDisplayTypeObserver(
    private val createAdapterOperation: (appListDisplayType: Int) -> IgniteAppListAdapterBase?,
    private val useCases: AppListRecyclerViewUseCases,
    private val recyclerView: RecyclerView
) : Observer<Int> {

    override fun onChanged(displayType: Int) {
        val adapter = createAdapterOperation.invoke(displayType)

        // Display type 2 shows the apps in a grid
        val layoutManager: LinearLayoutManager = when (displayType) {
            2 ->
                useCases.createGridLayoutManager(recyclerView, useCases.orientationColumns())

            else -> useCases.createLinearLayoutManager(recyclerView)
        }

        recyclerView.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }

        // The adapter may be null; the accessibility delegate then skips the app-count
        // description.
        useCases.setAppListTalkbackAccessibility(adapter)

        useCases.animateAppListRecyclerView()
    }
}
