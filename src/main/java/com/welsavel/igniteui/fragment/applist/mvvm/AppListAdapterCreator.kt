/*
 * Turns a fragment, locale resources and an app list into a function from display type to adapter.
 * Each call builds a new adapter through the fragment's RecyclerView extension, which also stores
 * it as the fragment's current adapter.
 */
package com.welsavel.igniteui.fragment.applist.mvvm

import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.util.LocaleConfigResources

class AppListAdapterCreator(
    private val fragment: AppListFragment,
    private val localeConfigResources: LocaleConfigResources,
    private val list: AppList,
) : (Int) -> IgniteAppListAdapterBase? {
    override fun invoke(displayType: Int): IgniteAppListAdapterBase? {
        return with(this.fragment) {
            appListRecyclerView.initNewAppListAdapter(
                this@AppListAdapterCreator.localeConfigResources,
                this@AppListAdapterCreator.list,
                displayType
            )
        }
    }
}
