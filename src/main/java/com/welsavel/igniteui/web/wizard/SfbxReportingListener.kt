/*
 * Reports consent changes from a consent UI to the reporting facade. The listener snapshots all
 * consentables when it is built. Each onConsentGiven fetches the current list, reports through
 * ReportingConsentMapper only the entries missing from the snapshot, then replaces the snapshot.
 * reportSkippedConsent instead reports three negative events. Every event from one instance
 * carries the same session and request ids.
 */
package com.welsavel.igniteui.web.wizard

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.ExportConsentable
import com.fenmelio.appconsentv3.ui.AppConsentUIV3
import java.util.UUID

class SfbxReportingListener(
    private val appConsent: AppConsentUIV3,
) : AppConsentNoticeListener {
    companion object

    private val reportingFacade = Ignite.getDefaultController().reportingFacade

    /**
     * Taken at construction, so consentables already present then are not reported again unless
     * they change.
     */
    private var lastConsentables = appConsent.getAllConsentables()

    /**
     * Both ids are fixed per instance, so every event this listener reports shares them.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val requestId = UUID.randomUUID().toString()

    fun reportConsent(consent: ExportConsentable) {
        // A null mapping result means the consentable has no matching event, so it is only logged.
        ReportingConsentMapper.getMedusaReportingEvent(consent, sessionId, requestId)?.let {
            reportingFacade.report(it)
            Logger.d("[SfbxListener] Reported: $consent")
        } ?: run {
            Logger.d("[SfbxListener] Not reported: $consent")
        }
    }

    override fun onConsentGiven() {
        Logger.d("[SfbxListener] Consent Given: ${appConsent.consentGiven()}")

        val currentConsentables = appConsent.getAllConsentables()
        currentConsentables.forEach { consent ->
            Logger.d("[SfbxListener]     Consent Info: $consent")
            // Compares by equality against the previous snapshot: with previous [A, B] and current
            // [A, C], only C is reported.
            if (lastConsentables.contains(consent)) {
                Logger.d("[SfbxListener] No change. Not reported: $consent")
            } else {
                reportConsent(consent)
            }
        }
        // Replaced after the loop so every comparison in this call uses the old snapshot.
        lastConsentables = currentConsentables
    }

    override fun onError(error: AppConsentError) {
        Logger.e("[SfbxListener] Consent Error: ${error.cause}")
    }

    fun reportSkippedConsent() {
        reportingFacade.report(MedusaReportingEvent.CmpStoreInfoNegative(sessionId, requestId))
        reportingFacade.report(MedusaReportingEvent.CmpUseGeolocationNegative(sessionId, requestId))
        reportingFacade.report(MedusaReportingEvent.CmpScanForIdNegative(sessionId, requestId))
        Logger.d("[SfbxListener] Reported denial of all options.")
    }
}
