/*
 * Receives an app list, possibly null, and ignores it.
 */
package com.welsavel.igniteui.fragment.applist.mvvm

import com.welsavel.igniteui.model.AppList

internal object AppListNoOpConsumer : (AppList?) -> Unit {
        override fun invoke(appList: AppList?) {}
    }
