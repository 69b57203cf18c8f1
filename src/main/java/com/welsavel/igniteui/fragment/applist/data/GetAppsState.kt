package com.welsavel.igniteui.fragment.applist.data

import com.welsavel.igniteui.model.AppList

/**
 * Outcome of fetching the app list, as it is passed on to the integration (setup wizard) side.
 */
enum class GetAppsState {
    /** The list came with apps. */
    SUCCESS,
    /** The list came, with no apps. */
    EMPTY,
    /** The list could not be fetched. */
    FAILURE;

    companion object {
        @JvmStatic
        fun appStateFromList(appList: AppList?): GetAppsState =
            if (AppList.isNullOrEmpty(appList)) EMPTY else SUCCESS
    }
}
