/*
 * Groups the setup steps for the app list RecyclerView, shared by the fragment and
 * AppListDisplayTypeObserver. initViewState must run first, because it fills the lateinit list
 * view and view model that the other methods read. setAdapterAndLayoutManager registers the
 * observer, which calls back into the layout-manager, accessibility and animation methods on each
 * display-type change. captureImpressions adds a scroll listener that reports each newly revealed
 * card index to the adapter, keeping the highest index seen in the view model's saved state.
 */
package com.welsavel.igniteui.fragment.applist.mvvm.ui_usecases

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate
import androidx.recyclerview.widget.SimpleItemAnimator
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.R
import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase
import com.welsavel.igniteui.fragment.applist.SpacesItemDecoration
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel

class AppListRecyclerViewUseCases(var viewLifecycleOwner: LifecycleOwner, var context: Context) {

    lateinit var appListRecyclerView: RecyclerView

    lateinit var viewModel: AppListViewModel

    /**
     * Holds the decoration currently attached to the list, so that a rebuilt grid can remove it
     * instead of stacking a second spacing.
     */
    private var spacesItemDecoration: SpacesItemDecoration? = null

    private var numColumns: Int = 3

    fun addImpressionListener(
        listView: RecyclerView
    ) {
        Logger.d("$TAG captureAppImpressions")
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(listView, dx, dy)
                val recyclerLayoutManager = listView.layoutManager as LinearLayoutManager?
                val currentLastVisibleItemPosition = recyclerLayoutManager?.findLastVisibleItemPosition()
                // This is -1 when no index has been saved yet, so the first scroll reports from
                // position 0.
                val previousLastVisibleIndex = viewModel.savedInstanceState.value?.lastVisibleItemIndex ?: -1
                checkNewAppsBecameVisible(listView, previousLastVisibleIndex, currentLastVisibleItemPosition)
            }
        })
    }

    fun animateAppListRecyclerView() {
        appListRecyclerView.itemAnimator.let {
            // Turning off change animations stops rebound items from cross-fading.
            if (it is SimpleItemAnimator) {
                (it as? SimpleItemAnimator)?.supportsChangeAnimations = false
            }
        }
    }

    fun checkNewAppsBecameVisible(
        listView: RecyclerView,
        previousLastVisibleIndex: Int,
        currentLastVisibleItemPosition: Int?
    ) {

        Logger.d(
            "$TAG checkNewAppsBecameVisible: previousLastVisibleIndex: $previousLastVisibleIndex | currentLastVisibleItemPosition: $currentLastVisibleItemPosition"
        )
        if (currentLastVisibleItemPosition != null) {
            // Only forward progress counts, so scrolling back up leaves the saved index unchanged.
            // For example, a previous index of 4 and a current position of 9 reports indices 5 to
            // 9 and saves 9. A null position, or the -1 that an empty list gives when nothing is
            // saved, reports nothing.
            if ((previousLastVisibleIndex < currentLastVisibleItemPosition)) {
                for (index in (previousLastVisibleIndex + 1)..currentLastVisibleItemPosition) {
                    (listView.adapter as IgniteAppListAdapterBase).onCardItemBecameVisible(index)
                }
                viewModel.updateInstanceState(lastVisibleItemIndex = currentLastVisibleItemPosition)
            }
        }
    }

    fun createGridLayoutManager(
        listView: RecyclerView,
        gridNumColumns: Int
    ): GridLayoutManager {
        // The span lookup reads the span count from whatever layout manager the list holds, so it
        // depends on this manager being attached before items are measured.
        return GridLayoutManager(listView.context, gridNumColumns).apply {
            spanSizeLookup = createGridLayoutSpanSizeLookup(listView)
        }.also {
            // Spacing is rebuilt for every new grid manager because the decoration takes this
            // manager's span lookup.
            addSpacesItemDecoration(listView, it)
        }
    }

    fun captureImpressions() {
        addImpressionListener(
            listView = appListRecyclerView
        )
    }

    fun createGridLayoutSpanSizeLookup(
        listView: RecyclerView
    ): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(
                position: Int
            ): Int {
                // Any other view type, or a null adapter, takes one cell. With 3 columns, a
                // full-row item returns 3.
                return when (listView.adapter?.getItemViewType(position)) {
                    // These item view types take the whole row
                    -10,
                    -20,
                    -30 -> (listView.layoutManager as GridLayoutManager).spanCount
                    else -> {
                        1
                    }
                }
            }
        }
    }

    fun createLinearLayoutManager(
        listView: RecyclerView
    ): LinearLayoutManager {
        return LinearLayoutManager(listView.context)
    }

    fun orientationColumns(): Int {
        // Portrait uses 3 columns and every other orientation uses 5. addSpacesItemDecoration uses
        // the same count.
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            3
        } else {
            5
        }
    }

    fun addSpacesItemDecoration(listView: RecyclerView, layoutManager: GridLayoutManager) {
        // Removing the old decoration first keeps spacing from being added twice when the display
        // type switches back to the grid.
        spacesItemDecoration?.let {
            listView.removeItemDecoration(it)
            spacesItemDecoration = null
        }

        val imageSpacing = listView.resources.getDimensionPixelSize(R.dimen.app_list_grid_layout_spacing).toFloat()
        val defaultWidth = listView.resources.getDimensionPixelSize(R.dimen.card_grid_width)
        spacesItemDecoration =
            SpacesItemDecoration(layoutManager.spanSizeLookup, defaultWidth, orientationColumns(), imageSpacing).also {
                listView.addItemDecoration(it)
            }
    }

    fun initViewState(view: View, viewModel: AppListViewModel) {
        this.viewModel = viewModel
        appListRecyclerView = view.findViewById(R.id.recyclerview_app_list)
    }

    fun setAdapterAndLayoutManager(
        createAdapterOperation: (appListDisplayType: Int) -> IgniteAppListAdapterBase?
    ) {
        val listView = appListRecyclerView
        // The observer is tied to the view lifecycle, so it only receives changes while that view
        // is active.
        viewModel.appListDisplayType.observe(
            viewLifecycleOwner,
            AppListDisplayTypeObserver(
                createAdapterOperation = createAdapterOperation,
                useCases = this,
                recyclerView = listView
            )
        )
    }

    fun setAppListTalkbackAccessibility(adapter: IgniteAppListAdapterBase?) {
        val listView = appListRecyclerView
        // A new delegate replaces the previous one on each adapter change and captures that
        // adapter for its app count.
        listView.setAccessibilityDelegateCompat(
            object : RecyclerViewAccessibilityDelegate(listView) {
                // This is set when an accessibility action succeeds, so only the next node-info
                // request carries the app-count description.
                private var descriptionPending = false
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    if (descriptionPending) {
                        descriptionPending = false
                        adapter?.let {
                            // The plural string is chosen by the total number of apps in the
                            // adapter, not by how many are visible.
                            info.contentDescription =
                                listView.resources.getQuantityString(
                                    R.plurals.app_list_talkback_support,
                                    it.allApps.size
                                )
                        }
                    }
                }

                override fun performAccessibilityAction(
                    host: View,
                    action: Int,
                    args: Bundle?
                ): Boolean {
                    descriptionPending = super.performAccessibilityAction(host, action, args)
                    return descriptionPending
                }
            })
    }

    companion object {

        private val TAG = "[${AppListRecyclerViewUseCases::class.java.simpleName}]"
    }
}
