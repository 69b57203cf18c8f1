/*
 * Stores the app list config version parsed from a JSON config string in secure storage, and
 * reports app-list suppression events that carry that version. setAppListConfigVersion extracts
 * the AppListConfigVersion field and writes it under a fixed key. suppressAppListDueToReason later
 * reads it back through buildEventMetadata and sends it to the reporting facade, together with the
 * reason and the basic global event metadata. If no version was stored before a suppression is
 * reported, the event carries "none".
 */
package com.welsavel.igniteui.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.welsavel.ignite.archer.model.arrow.UEventArrow
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.reporting.Source
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.storage.IgniteStorage
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import java.util.HashMap

open class AfterWizardSuppressionHelper(val context: Context) {

    val TAG = "[" + AfterWizardSuppressionHelper::class.java.simpleName + "] "
    private var storage: IgniteStorage? = null
    private var sessionId: String? = null
    private var deviceState: String? = null

    fun setAppListConfigVersion(appListConfig: String) {
        var version: String? = null
        try {
            version =
                extractAppListConfigVersionFromString(appListConfig)
        } catch (e: JsonSyntaxException) {
            // Only a JsonSyntaxException is turned into the value "none"; other exceptions from
            // parsing propagate to the caller.
            Logger.d(
                TAG + "saveResponse. extracting AppListConfigVersion from response failed",
                e,
            )
            version = "none"
        }

        // A missing, null or empty version is not written, so the previously stored value stays in
        // effect, or the "none" default applies on read.
        if (!TextUtils.isEmpty(version)) {
            saveAppListConfigVersion(version ?: "none")
        }
    }

    fun initAfterWizardSuppressionRunState(sessionId: String, deviceState: String) {
        this.sessionId = sessionId
        this.deviceState = deviceState
    }

    @VisibleForTesting
    fun extractAppListConfigVersionFromString(appListConfig: String): String? {
        if (TextUtils.isEmpty(appListConfig)) {
            return null
        }
        // Example: {"AppListConfigVersion":"v3"} yields "v3", while {} or a JSON null value for
        // that key yields null.
        val jsonObject = JsonParser.parseString(appListConfig).asJsonObject
        val configReporting = "AppListConfigVersion"

        return if (jsonObject.has(configReporting)) {
            jsonObject[configReporting]?.takeIf { !it.isJsonNull }?.asString
        } else {
            null
        }
    }

    private fun saveAppListConfigVersion(appListConfigVersion: String) {
        val storage = this.getStorage()
        storage?.set(
            "keyAppListConfigVersionSharedPref",
            appListConfigVersion,
        )
    }

    // A new secure storage is created on every call unless one has been set.
    private fun getStorage(): IgniteStorage {
        return storage ?: IgniteSecureStorage(
            context,
            "keyAppListSharedPref",
        )
    }

    private fun getStoredAppListConfigVersion(): String {
        // Returns "none" when no version has ever been stored.
        return getStorage()?.getString(
            "keyAppListConfigVersionSharedPref",
            "none",
        ) ?: "none"
    }

    private fun buildSuppressReasonMap(reason: String): HashMap<String?, Any?> {
        val map = HashMap<String?, Any?>()
        map["suppressReason"] = reason
        return map
    }

    /* build the global event metadata map including the stored app list config version */
    private fun buildEventMetadata(): HashMap<String, Any> {
        // The cast requires the basic metadata to be a HashMap with string keys; the version key
        // is then added to that same map.
        val metadata = UEventArrow.buildBasicGlobalEventMetadata() as HashMap<String, Any>

        val version = getStoredAppListConfigVersion()
        metadata["appListConfigVersion"] = version

        return metadata
    }

    fun suppressAppListDueToReason(
        reason: String,
        triggerSource: String,
        callingActivity: Activity,
        source: Source?,
    ) {
        Logger.d("${TAG}suppressAppListDueToReason: $reason")
        val suppressReasonMap: HashMap<String?, Any?> = buildSuppressReasonMap(reason)
        val metadata = buildEventMetadata()
        // Metadata is added after the reason, so a metadata entry named suppressReason would
        // replace the reason.
        suppressReasonMap.putAll(metadata)
        val reportingSource: Source? = source

        // The map is copied with toMap before reporting, and a null source is passed through
        // unchanged.
        ReportingUtils.getReportingFacade().report(
            MedusaReportingEvent.AppListSuppressedEvent(
                triggerSource,
                suppressReasonMap.toMap(),
                callingActivity,
            ),
            reportingSource,
        )
        Logger.d(
            TAG + "suppressMainActivityWithReason: " +
                    callingActivity.localClassName + " Disabled. Reason = " + reason,
        )
    }

    companion object
}
