package com.welsavel.igniteui.web.wizard

import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.sfbx.AppConsentEventCodes
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.ExportConsentable

/**
 * Maps a consent the user gave or refused in the consent notice to its CMP reporting event. Only
 * the IAB purposes and special features the reporting knows are mapped: purpose 1 (store and/or
 * access information on a device), special feature 1 (precise geolocation), special feature 2
 * (actively scan device characteristics), purpose 6 (personalised content) and purpose 8 (content
 * performance measurement).
 */
object ReportingConsentMapper {

    private class ConsentEvent(code: AppConsentEventCodes, sessionId: String, requestId: String) :
        MedusaReportingEvent.CmpEvent(code, sessionId, requestId)

    /**
     * Returns null for any other consentable and for a consent still UNDEFINED.
     */
    fun getMedusaReportingEvent(
        consentable: ExportConsentable,
        sessionId: String,
        requestId: String
    ): ReportingEvent? {
        val allowed = when (consentable.status) {
            ConsentStatus.ALLOWED -> true
            ConsentStatus.DISALLOWED -> false
            else -> return null
        }
        val code = when (consentable.type to consentable.iabId) {
            ConsentableType.PURPOSE to 1 ->
                if (allowed) AppConsentEventCodes.CMP_STORE_INFO_POSITIVE else AppConsentEventCodes.CMP_STORE_INFO_NEGATIVE
            ConsentableType.SPECIAL_FEATURE to 1 ->
                if (allowed) AppConsentEventCodes.CMP_USE_GEOLOCATION_POSITIVE else AppConsentEventCodes.CMP_USE_GEOLOCATION_NEGATIVE
            ConsentableType.SPECIAL_FEATURE to 2 ->
                if (allowed) AppConsentEventCodes.CMP_SCAN_FOR_ID_POSITIVE else AppConsentEventCodes.CMP_SCAN_FOR_ID_NEGATIVE
            ConsentableType.PURPOSE to 6 ->
                if (allowed) AppConsentEventCodes.CMP_PERSONALIZED_CONTENT_POSITIVE else AppConsentEventCodes.CMP_PERSONALIZED_CONTENT_NEGATIVE
            ConsentableType.PURPOSE to 8 ->
                if (allowed) AppConsentEventCodes.CMP_PERFORMANCE_MEASUREMENT_POSITIVE else AppConsentEventCodes.CMP_PERFORMANCE_MEASUREMENT_NEGATIVE
            else -> return null
        }
        return ConsentEvent(code, sessionId, requestId)
    }
}
