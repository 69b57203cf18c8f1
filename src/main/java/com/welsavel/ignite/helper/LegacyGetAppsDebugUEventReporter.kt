/*
 * Declares the hooks that the legacy GetApps flow calls to report its steps as debug UEvents: the
 * request sent, the answer deduplicated and processed, an application task scheduled, APK delivery
 * expiry, a carrier config update, shutdown and exceptions. Every parameter except the context and
 * the task info is nullable, so implementations must accept missing data.
 */
package com.welsavel.ignite.helper

import android.content.Context
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.model.AppInfo
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo

/**
 * Debug UEvents of the legacy GetApps flow (sent only when legacyGetAppsDebugEnabled is set).
 */
interface LegacyGetAppsDebugUEventReporter {
    fun reportGetAppsDeduplicated(context: Context, serverResponse: ServerResponse?, appDataArray: List<AppInfo>?, attributes: Attributes?)
    fun reportGetAppsProcessed(context: Context, serverResponse: ServerResponse?, attributes: Attributes?)
    fun reportApplicationTaskScheduled(taskInfo: ApplicationTaskInfo, attributes: Attributes?)
    fun reportGetAppsRequestSent(attributes: Attributes?)
    fun reportApkDeliveryExpiry(attributes: Attributes?)
    fun reportIgniteShutdown()
    fun reportIgniteException(metadata: Map<String, Any>?)
    fun reportCarrierConfigUpdated(attributes: Attributes?)
}
