/*
 * Turns the connector's callback-style app-list fetch into a suspending call and passes get-apps
 * completions on to registered listeners. The helper is itself an IgniteConnector.Callback: when
 * its onGetAppsCompleted runs, it forwards the list and exception to every child callback in
 * registration order. getApps registers a one-shot GetAppsCompletedCallback child, asks the
 * connector for the cached list, and suspends until that child resumes it and removes itself. Only
 * get-apps completions are forwarded; download and installation events are ignored here.
 */
package com.welsavel.igniteui.fragment.applist.mvvm

import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.fragment.applist.data.GetAppsResponse
import com.welsavel.igniteui.fragment.applist.mvvm.app_list_connectors.GetAppsCompletedCallback
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.notification.NotificationType
import java.util.Collections
import java.util.LinkedHashSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class AppListUseCasesIgniteConnectorHelper : IgniteConnector.Callback {
    /**
     * The set is synchronized so add and remove can be called from any thread. LinkedHashSet keeps
     * delivery in registration order and ignores a second add of the same callback.
     */
    private var childrenCallbacks: MutableSet<IgniteConnector.Callback> =
        Collections.synchronizedSet(LinkedHashSet())

    fun registerCallback(callback: IgniteConnector.Callback) {
        childrenCallbacks.add(callback)
    }

    fun unregisterCallback(callback: IgniteConnector.Callback) {
        childrenCallbacks.remove(callback)
    }

    /**
     * Children are not matched to requests, so each pending call receives the next completion
     * delivered to this helper, whatever listType it asked for.
     */
    suspend fun getApps(igniteConnector: IgniteConnector, listType: Int): GetAppsResponse {
        return suspendCoroutine {
            // The listener is registered before the request is made, so a result delivered
            // synchronously from inside getAppsCached still finds it.
            registerCallback(object : GetAppsCompletedCallback() {
                override fun onGetAppsCompleted(getAppsResponse: GetAppsResponse) {
                    it.resume(getAppsResponse)
                    // Removing itself makes this a one-shot listener, so later completions do not
                    // resume the same continuation again.
                    unregisterCallback(this)
                }
            })
            igniteConnector.getAppsCached(listType)
        }
    }

    override fun onGetAppsCompleted(list: AppList?, ex: Exception?) {
        // Iterating a synchronizedSet needs its lock. Copying to a list and then releasing the
        // lock lets children, such as the one in getApps, unregister themselves during delivery
        // without a ConcurrentModificationException.
        for (c in synchronized(childrenCallbacks) { childrenCallbacks.toList() }) {
            c.onGetAppsCompleted(list, ex)
        }
    }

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
        ex: Exception?,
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
        ex: Exception?,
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
        ex: Exception?,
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
