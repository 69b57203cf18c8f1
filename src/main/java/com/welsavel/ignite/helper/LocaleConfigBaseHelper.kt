/*
 * Locale version of ConfigBaseHelper. It supplies locale-specific storage keys, JSON keys, default
 * version "-1" and metadata keys, and reports a locale config-requested event. Unlike the app-list
 * helper it sets no device state, so DeviceState is absent from its reported attributes unless
 * deviceState is assigned elsewhere.
 */
package com.welsavel.ignite.helper

import android.content.Context
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.reporting.Source

open class LocaleConfigBaseHelper(context: Context) : ConfigBaseHelper(
        context = context,
        TAG = TAG,
        secureStorageKey = "keyLocaleSharedPref",
        configStorageKey = "keyLocaleConfig",
        configJsonKey = KEY_LOCALE_CONFIG_STRING,
        configVersionStorageKey = "keyLocaleConfigVersionSharedPref",
        configVersionJsonKey = "LocaleConfigVersion",
        defaultConfigVersionValue = "-1",
        metadataConfigVersionKey = "localeConfigVersion",
        metadataRequestedLanguageKey = META_DATA_LOCALE_CONFIG_REQUESTED_LANGUAGE) {

    companion object {
        const val KEY_LOCALE_CONFIG_STRING = "LocaleConfig"
        const val META_DATA_LOCALE_CONFIG_REQUESTED_LANGUAGE = "requestedLanguage"

        val TAG = "[${LocaleConfigBaseHelper::class.java.simpleName}] "
    }

    /**
     * Sets the value written under "sessionId" when the reporting attributes are built.
     */
    fun setNewSessionId(stringSessionId: String?) {
        sessionId = stringSessionId
    }

    /**
     * Report the config requested event.
     */
    override fun reportConfigRequestedEvent(source: Source?) {
        // The event is built at call time, so it carries the current session id and the stored
        // locale config version.
        ReportingUtils.getReportingFacade().report(
                ReportingEvent.LocaleConfigRequestedUEvent(
                        createAttributesForReporting(),
                        createMetadataForReporting()
                ),
                source
        )
    }
}
