/*
 * Adapts the connector's multi-event callback so that a listener only has to handle a single
 * get-apps result. The two-argument onGetAppsCompleted wraps the nullable list and exception into
 * one GetAppsResponse and passes it to the abstract one-argument overload, which is the only
 * member a subclass must write. Every download and installation event has an empty body, so such a
 * listener reacts to nothing else. The helper's getApps uses it as a one-shot listener that
 * resumes a coroutine with the response.
 */
package com.welsavel.igniteui.fragment.applist.mvvm.app_list_connectors

import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.fragment.applist.data.GetAppsResponse
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.notification.NotificationType

internal abstract class GetAppsCompletedCallback : IgniteConnector.Callback {

    /**
     * Both values are passed through unchanged, even when both are null. Telling success from
     * failure is left to whoever reads the response.
     */
    override fun onGetAppsCompleted(list: AppList?, ex: java.lang.Exception?) {
        onGetAppsCompleted(GetAppsResponse(list, ex))
    }

    abstract fun onGetAppsCompleted(getAppsResponse: GetAppsResponse)
    /**
     * The download and installation overrides from here on do nothing. They remain open, so a
     * subclass may override any of them if it also needs those events.
     */
    override fun onDownloadProgress(
        id: Int,
        appPackageName: String?,
        appName: String?,
        size: Long,
        percentage: Double,
        notificationType: NotificationType?,
        extra: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {

    }

    override fun onDownloadWillBeRestartedLater(
        id: Int,
        appPackageName: String?,
        appName: String?,
        ex: java.lang.Exception?,
        notificationType: NotificationType?,
        extra: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {
    }

    override fun onDownloadStarted(
        id: Int,
        appPackageName: String?,
        appName: String?,
        notificationType: NotificationType?,
        extra: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {
    }

    override fun onDownloadEnded(
        id: Int,
        appPackageName: String?,
        appName: String?,
        ex: java.lang.Exception?,
        notificationType: NotificationType?,
        extra: String?,
        installSource: String?,
        sessionId: String?,
        jsonAppData: String?,
        iconUrl: String?,
        source: Source?
    ) {
    }

    override fun onInstallationStarted(
        id: Int,
        appPackageName: String?,
        appName: String?,
        notificationType: NotificationType?,
        extra: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {
    }

    override fun onInstallationEnded(
        id: Int,
        appPackageName: String?,
        appName: String?,
        ex: java.lang.Exception?,
        notificationType: NotificationType?,
        extra: String?,
        installSource: String?,
        sessionId: String?,
        jsonAppData: String?,
        initialInstallStatus: Int,
        iconUrl: String?,
        source: Source?
    ) {
    }
}
