/*
 * Builds the app-list adapter, or none when there is no activity, and sets the adapter's grid flag
 * only when the display type exactly equals the grid constant, so every other value gives the list
 * layout.
 */
package com.welsavel.igniteui.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;

import java.io.File;

/**
 * Builds the app-list adapter for a display type: 2 the grid, any other value the list.
 */
public final class IgniteAppListAdapterFactory {

    public static final int DISPLAY_TYPE_GRID = 2;

    /**
     * Only the static factory method is used; this class is never instantiated.
     */
    private IgniteAppListAdapterFactory() {
    }

    /**
     * @return null when there is no activity (the screen is gone)
     */
    public static IgniteAppListAdapterBase getAdapter(Activity activity, AppList appList, AppListViewModel viewModel,
                                                      RecyclerView recyclerView,
                                                      LocaleConfigResources localeConfigResources,
                                                      AppListOptions appListOptions, AppListHelper appListHelper,
                                                      File storageDir, int displayType) {
        // Only the activity is checked here; every other argument goes to the adapter as given,
        // and callers must handle the null result.
        if (activity == null) {
            return null;
        }
        // For example, displayType 2 passes true for the grid, while 1 or 5 passes false.
        return new IgniteAppListAdapter(activity, appList, viewModel, recyclerView, localeConfigResources,
                appListOptions, appListHelper, storageDir, displayType == DISPLAY_TYPE_GRID);
    }
}
