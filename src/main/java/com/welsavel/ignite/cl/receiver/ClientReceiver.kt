/*
 * Receives broadcasts from client SDKs that carry a JSON analytics event in a string extra. The
 * receiver parses the extra with Gson into an `AnalyticsEvent` and forwards a matching report
 * event to the injected facade. Intents that are null, lack the extra, fail to parse or carry an
 * unlisted code are dropped without a report. Only the parse failure produces a debug log.
 */
package com.welsavel.ignite.cl.receiver

import android.content.Context
import android.content.Intent
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.cl.aidl.models.AnalyticsEvent
import com.welsavel.ignite.common.extensions.debug
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ClientReceiver : Hilt_ClientReceiver() {
    @Inject
    lateinit var igniteFacade: IIgniteFacade
    private val gson = Gson()

    override fun onReceive(context: Context, intent: Intent?) {
        // Hilt's generated base class performs field injection inside `onReceive`, so this call
        // must run before `igniteFacade` is used.
        super.onReceive(context, intent)
        if (intent == null) {
            return
        }

        // A missing extra ends handling silently, with no log.
        val analyticsEventString = intent.getStringExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT") ?: return

        // Malformed JSON makes Gson throw; the exception is caught and the event is discarded
        // after a debug log.
        val analyticsEvent = try {
            gson.fromJson(analyticsEventString, AnalyticsEvent::class.java)
        } catch (ex: Exception) {
            debug(
                "${ClientReceiver::class.java.simpleName}. Can't parse ${AnalyticsEvent::class.java.simpleName}"
            )
            return
        }

        debug("${ClientReceiver::class.java.simpleName}. $analyticsEvent")
        reportAnalyticsEvent(analyticsEvent)
    }

    // Maps the analytics event code sent by the client SDK to a report event
    private fun reportAnalyticsEvent(analyticsEvent: AnalyticsEvent) {
        // Codes are compared exactly; any code not listed here, such as 110006, returns before
        // `report` is called.
        val event = when (analyticsEvent.code) {
            110000 -> ServiceApiReportEvent.SDKReportEvent.ConnectedEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            110002 -> ServiceApiReportEvent.SDKReportEvent.IgniteVersionVerifiedEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            110003 -> ServiceApiReportEvent.SDKReportEvent.AuthenticatedEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            // A null `errorReason` is replaced, so the failure event's reason is never null; the
            // same applies to the connection-failed branch.
            110004 -> ServiceApiReportEvent.SDKReportEvent.AuthenticationFailedEvent(
                reason = analyticsEvent.errorReason ?: "",
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )


            110001 -> ServiceApiReportEvent.SDKReportEvent.ConnectionFailedEvent(
                reason = analyticsEvent.errorReason ?: "",
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            110005 -> ServiceApiReportEvent.SDKReportEvent.DisconnectedEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )


            110007 -> ServiceApiReportEvent.SDKReportEvent.AppUpdateJobScheduleEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            110008 -> ServiceApiReportEvent.SDKReportEvent.AppUpdateJobCancelledEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            110009 -> ServiceApiReportEvent.SDKReportEvent.AppUpdateJobTriggeredEvent(
                packageName = analyticsEvent.packageName,
                sdkVersionName = analyticsEvent.versionName
            )

            else -> return
        }
        // Reached only when the code matched one of the listed branches.
        igniteFacade.report(event)
    }
}
