/*
 * Turns connector callbacks about the app list and about per-package downloads and installs into
 * calls to the screen's lambdas. The app list result is delivered on the calling thread. Each
 * download or install event is posted to mainHandler and then handled by a companion helper that
 * maps it to an integer status for campaignDownLoadProgressCallback. The values are 0 for download
 * start, the download percentage, 100 for download end or install start, -1 for a failed download,
 * 200 for a finished install and -200 for a failed install. If mainHandler is null, no progress or
 * storage callback fires.
 */
package com.welsavel.igniteui.fragment.applist

import android.os.Handler
import androidx.compose.runtime.internal.StabilityInferred
import com.welsavel.ignite.packagemanagement.ApplicationTaskWorker
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.exception.StorageException
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.notification.NotificationType

@StabilityInferred(parameters = 0)
class AppListIgniteConnectorCallbackImpl(
    private val mainHandler: Handler?,
    private var appListListenerInterface: AppListListenerInterface?,
    private val successfulGetAppsCallback: (list: AppList?) -> Unit,
    private val failedGetAppsCallback: (exception: Exception) -> Unit,
    private val campaignDownLoadProgressCallback: (appPackageName: String?, progress: Int?) -> Unit,
    private val insufficientStorageCallback: (appPackageName: String?) -> Unit
) : IgniteConnector.Callback {

    companion object {
        private val logTag: String = "[${AppListIgniteConnectorCallbackImpl::class.java.simpleName}] "

        private fun notifyDownloadEnded(
            ex: Exception?,
            owner: AppListIgniteConnectorCallbackImpl,
            packageNameCallback: String?
        ) {
            // 100 marks a finished download, -1 a failed one
            var percentageCallback = 100
            // Any exception counts as a failed download, but only a StorageException also raises
            // the insufficient-storage callback.
            ex?.run {
                if (this is StorageException) {
                    owner.insufficientStorageCallback(packageNameCallback)
                }
                percentageCallback = -1
            }
            // A null exception passes this check, so a clean end reports 100. An
            // OutOfBudgetException reports nothing, and neither does a null package name. For
            // example, a StorageException for "a.b" gives insufficientStorageCallback("a.b") and
            // then progress("a.b", -1).
            if (ex !is ApplicationTaskWorker.OutOfBudgetException && packageNameCallback != null) {
                owner.campaignDownLoadProgressCallback(packageNameCallback, percentageCallback)
            }
        }

        private fun notifyDownloadProgress(
            owner: AppListIgniteConnectorCallbackImpl,
            packageNameCallback: String?,
            percentageCallback: Double
        ) {
            // Truncates toward zero, so 42.7 percent is reported as 42.
            owner.campaignDownLoadProgressCallback(packageNameCallback, percentageCallback.toInt())
        }

        private fun notifyDownloadStarted(
            owner: AppListIgniteConnectorCallbackImpl,
            packageNameCallback: String?
        ) {
            owner.campaignDownLoadProgressCallback(packageNameCallback, 0)
        }

        private fun notifyInstallationEnded(
            exception: Exception?,
            owner: AppListIgniteConnectorCallbackImpl,
            packageNameCallback: String?
        ) {
            // 200 marks a finished installation, -200 a failed one
            exception?.run {
                if (this is StorageException) {
                    owner.insufficientStorageCallback(packageNameCallback)
                }
                // Unlike a failed download, a failed install is reported even when the package
                // name is null or the exception is OutOfBudgetException.
                owner.campaignDownLoadProgressCallback(packageNameCallback, -200)
            } ?: owner.campaignDownLoadProgressCallback(packageNameCallback, 200)
        }

        private fun notifyInstallationStarted(
            owner: AppListIgniteConnectorCallbackImpl,
            packageNameCallback: String?
        ) {
            // Install start reuses 100, the same value as a finished download, so the progress
            // stays at full until 200 or -200 arrives.
            owner.campaignDownLoadProgressCallback(packageNameCallback, 100)
        }
    }

    /**
     * The two checks are independent, so a non-null list with an exception fires the failure
     * callback and then the success callback. With both null, neither fires.
     */
    fun getAppsCompleted(list: AppList?, ex: Exception?) {
        ex?.run { failedGetAppsCallback(ex) }
        list?.run { successfulGetAppsCallback(list) }
    }

    override fun onGetAppsCompleted(list: AppList?, ex: Exception?) {
        getAppsCompleted(list, ex)
        // The count is reported only for a non-null list with no exception, after the success
        // callback has already run.
        list ?: return
        if (ex == null) {
            appListListenerInterface?.onAppListCountCalculated(list.size)
        }
    }

    override fun onDownloadStarted(
        id: Int,
        appPackageName: String?,
        appName: String?,
        notificationType: NotificationType?,
        bannerPath: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {
        // Posting moves the notification onto the handler's thread, and events reach the callback
        // in the order they were posted.
        mainHandler?.post { notifyDownloadStarted(this, appPackageName) }
    }

    override fun onDownloadProgress(
        id: Int,
        appPackageName: String?,
        appName: String?,
        size: Long,
        percentage: Double,
        notificationType: NotificationType?,
        bannerPath: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {
        mainHandler?.post {
            notifyDownloadProgress(this, appPackageName, percentage)
        }
    }

    /**
     * Restart notices produce no progress update, so the last reported value stays shown.
     */
    override fun onDownloadWillBeRestartedLater(
        id: Int,
        appPackageName: String?,
        appName: String?,
        ex: Exception?,
        notificationType: NotificationType?,
        bannerPath: String?,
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
        bannerPath: String?,
        installSource: String?,
        sessionId: String?,
        jsonAppData: String?,
        iconUrl: String?,
        source: Source?
    ) {
        mainHandler?.post { notifyDownloadEnded(ex, this, appPackageName) }
    }

    override fun onInstallationStarted(
        id: Int,
        appPackageName: String?,
        appName: String?,
        notificationType: NotificationType?,
        bannerPath: String?,
        installSource: String?,
        iconUrl: String?,
        source: Source?
    ) {
        mainHandler?.post { notifyInstallationStarted(this, appPackageName) }
    }

    override fun onInstallationEnded(
        id: Int,
        appPackageName: String?,
        appName: String?,
        ex: Exception?,
        notificationType: NotificationType?,
        bannerPath: String?,
        installSource: String?,
        sessionId: String?,
        jsonAppData: String?,
        initialInstallStatus: Int,
        iconUrl: String?,
        source: Source?
    ) {
        mainHandler?.post { notifyInstallationEnded(ex, this, appPackageName) }
    }
}
