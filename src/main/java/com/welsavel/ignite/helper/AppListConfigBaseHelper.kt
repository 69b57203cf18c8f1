/*
 * App-list version of ConfigBaseHelper. It passes the storage keys, JSON keys, default version
 * "-1" and metadata keys that the base class uses to store the app-list config and its version. It
 * reports an app-list config-requested event built from the base class's attributes and metadata.
 */
package com.welsavel.ignite.helper

import android.content.Context
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.reporting.Source

open class AppListConfigBaseHelper(context: Context) : ConfigBaseHelper(context = context,
        TAG = TAG,
        secureStorageKey = KEY_APP_LIST_SHARED_PREF,
        configStorageKey = "keyAppListConfig",
        configJsonKey = KEY_APP_LIST_CONFIG_STRING,
        configVersionStorageKey = KEY_APP_LIST_CONFIG_VERSION_SHARED_PREF,
        configVersionJsonKey = KEY_APP_LIST_CONFIG_VERSION,
        defaultConfigVersionValue = "-1",
        metadataConfigVersionKey = "appListConfigVersion",
        metadataRequestedLanguageKey = META_DATA_APP_LIST_REQUESTED_LANGUAGE) {

    companion object {
        const val KEY_APP_LIST_SHARED_PREF = "keyAppListSharedPref"
        const val KEY_APP_LIST_CONFIG_STRING = "AppListConfig"
        const val KEY_APP_LIST_CONFIG_VERSION_SHARED_PREF = "keyAppListConfigVersionSharedPref"
        const val KEY_APP_LIST_CONFIG_VERSION = "AppListConfigVersion"
        const val META_DATA_APP_LIST_REQUESTED_LANGUAGE = "requestedLanguage"
        const val META_DATA_APP_LIST_NUMBER_OF_SECTIONS = "appListNumberOfSections"

        val TAG = "[${AppListConfigBaseHelper::class.java.simpleName}] "
    }

    /**
     * Sets a fixed device state, so attributes from createAttributesForReporting carry DeviceState
     * "outOfBox" unless deviceState is changed later.
     */
    init {
        deviceState = "outOfBox"
    }

    /**
     * Sets the value that createAttributesForReporting writes under "sessionId".
     */
    fun setNewSessionId(newSessionId: String?) {
        sessionId = newSessionId
    }

    /**
     * Report the config requested event.
     */
    override fun reportConfigRequestedEvent(source: Source?) {
        // Attributes and metadata are built fresh on each call, so the report reads the current
        // session id and the stored config version.
        ReportingUtils.getReportingFacade().report(
                ReportingEvent.AppListConfigRequestedUEvent(
                        createAttributesForReporting(),
                        createMetadataForReporting()
                ),
                source
        )
    }
}
