/*
 * Reports get-apps debug events through the reporting facade. The deduplicated and processed
 * reports share createMetadataForReporting, which turns a ServerResponse into metadata holding the
 * slot count, every package name, the first app's site id and the active network type. Those two
 * reports send nothing when the server response is null. The other methods log their name and
 * forward their attributes or metadata into one event each; reportApplicationTaskScheduled builds
 * its own smaller metadata map.
 */
package com.welsavel.ignite.helper

import android.content.Context
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.AppInfo
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils

class LegacyGetAppsDebugEventReporterImpl : LegacyGetAppsDebugUEventReporter {

    /**
     * slotsReturned comes from the caller, not from the response, so the two reports using this
     * method can count different lists.
     */
    fun createMetadataForReporting(
            context: Context,
            serverResponse: ServerResponse,
            slotsReturned: Int
    ): Map<String, Any> {
        val apps = serverResponse.Applications

        var siteIdFromServerResponse: CharSequence = ""
        // Only the first application's site id is used. It is left out when the list is empty, the
        // first entry is null, or its site id is null or empty.
        if (apps != null && !apps.isEmpty()) {
            val firstApp = apps[0]
            firstApp?.let {
                val siteId = it.siteId
                if (siteId != null) {
                    siteIdFromServerResponse = siteId
                }
            }
        }

        val metadata = HashMap<String, Any>()

        // Build the list of package names
        val packageNames = ArrayList<String>()
        // For example, a response with apps "a.b" and "c.d" gives packageNames ["a.b", "c.d"] in
        // response order.
        serverResponse.Applications?.let {
            for (app in it) {
                packageNames.add(app.APKPackageName)
            }
        }

        // The count is stored as text, so 3 is sent as "3".
        metadata["slotsReturned"] = slotsReturned.toString()
        metadata["packageNames"] = packageNames
        if (siteIdFromServerResponse.isNotEmpty()) {
            metadata["siteId"] = siteIdFromServerResponse
        }

        // Add Network Type
        val reachabilityManager = ReachabilityManager.getInstance(context)
        // The network type is added only when a ReachabilityManager instance is returned.
        reachabilityManager?.let {
            metadata["networkType"] = it.activeNetworkType.toString()
        }

        return metadata
    }

    override fun reportGetAppsDeduplicated(
            context: Context,
            serverResponse: ServerResponse?,
            appDataArray: List<AppInfo>?,
            attributes: Attributes?
    ) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportGetAppsDeduplicated")

        // The slot count is the size of the deduplicated app list passed in, or 0 when that list
        // is null, rather than the server's own count.
        val originalCount = if (appDataArray != null) appDataArray.size else 0

        serverResponse?.let {
            // In both get-apps reports, the device state comes from the response's FlowType
            // through DBHelper.
            Ignite.getDefaultController().reportingFacade
                    .report(
                            ReportingEvent.LegacyGetAppsDedupedEvent(
                                    DBHelper.deviceStateForFlowType(
                                            it.FlowType
                                    ),
                                    attributes,
                                    createMetadataForReporting(
                                            context,
                                            it,
                                            originalCount
                                    ).toMap<String, Any>()
                            )
                    )
        }

    }

    override fun reportGetAppsProcessed(
            context: Context,
            serverResponse: ServerResponse?,
            attributes: Attributes?
    ) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportGetAppsProcessed")

        // Here the slot count is the server's application count, so 5 apps give "5"; it is 0 when
        // the response or its list is null.
        val applications = serverResponse?.Applications?.size ?: 0

        // Report the GetAppsProcessed event
        serverResponse?.let {
            Ignite.getDefaultController().reportingFacade
                    .report(
                            ReportingEvent.LegacyGetAppsProcessedEvent(
                                    DBHelper.deviceStateForFlowType(
                                            it.FlowType
                                    )
                                    ,
                                    attributes,
                                    createMetadataForReporting(
                                            context,
                                            it,
                                            applications
                                    ).toMap<String, Any>()
                            )
                    )
        }
    }

    override fun reportApplicationTaskScheduled(
            taskInfo: ApplicationTaskInfo,
            attributes: Attributes?
    ) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportApplicationTaskScheduled")

        val metadata = HashMap<String, String>()

        // slotsReturned is copied from the attributes' data only when the key is present with a
        // non-null value.
        if (attributes != null && attributes.data.containsKey("slotsReturned")) {
            val slotsReturned = attributes.data["slotsReturned"]
            if (slotsReturned != null) {
                metadata["slotsReturned"] = slotsReturned.toString()
            }
        }

        val packageName = taskInfo.packageName
        if (packageName != null) {
            metadata["packageName"] = packageName
        }

        // Add Network Type
        val reachabilityManager = ReachabilityManager.getInstance(IgniteCommons.getInstance().context)
        reachabilityManager?.let {
            metadata["networkType"] = it.activeNetworkType.toString()
        }

        ReportingUtils.getReportingFacade().report(
                ReportingEvent.ApplicationTaskScheduledEvent(
                        attributes,
                        metadata.toMap<String, String>()
                )
        )
    }

    override fun reportGetAppsRequestSent(attributes: Attributes?) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportGetAppsRequestSent")
        ReportingUtils.getReportingFacade().report(
                ReportingEvent.LegacyGetAppsRequestSentEvent(
                        attributes
                )
        )
    }

    override fun reportApkDeliveryExpiry(attributes: Attributes?) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportApkDeliveryExpiry")
        ReportingUtils.getReportingFacade().report(
                ReportingEvent.ApkDeliveryExpiryEvent(
                        attributes
                )
        )
    }

    override fun reportIgniteShutdown() {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportIgniteShutdown")
        ReportingUtils.getReportingFacade().report(ReportingEvent.IgniteShutdownEvent())
    }

    /**
     * A null map is passed on as null; otherwise a copy of it goes into the event.
     */
    override fun reportIgniteException(metadata: Map<String, Any>?) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportIgniteException")
        ReportingUtils.getReportingFacade().report(
                ReportingEvent.IgniteExceptionEvent(
                        metadata?.toMap<String, Any>()
                )
        )
    }

    override fun reportCarrierConfigUpdated(attributes: Attributes?) {
        Logger.d("[LegacyGetAppsDebugEventReporterImpl] reportCarrierConfigUpdated")
        ReportingUtils.getReportingFacade()
                .report(ReportingEvent.CarrierConfigUpdatedEvent(attributes))
    }
}
