/*
 * Saves a snapshot of apps for a dynamic-response flow and then sends an event, but only when the
 * trigger source and device state form a qualifying pair. Each of the three public entry points
 * checks that pair through isDynamicResponse. On success it passes either an empty list or the
 * server's applications to saveDynamicResponseDataAndSendEvent. That method builds a
 * DynamicResponseData, stores it under the key from getKeyAndEventCode, and then sends that key's
 * event code. Later, DynamicResponseData rebuilds full app records by looking up each stored
 * package in the database and overlaying the saved fields.
 */
package com.welsavel.ignite.model

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.event.EventManager
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.Source
import com.welsavel.ignite.reporting.create
import com.welsavel.ignite.util.ParentalControlUtils

object DynamicResponse {

    @JvmField
    val logTag = "[${DynamicResponse::class.java.simpleName}]"

    const val UNKNOWN_EVENT_CODE = -1

    /**
     * Unlike checkForParentalControlsAndSendEmptyEvent, this sends the empty list without any
     * parental-control check.
     */
    @JvmStatic
    fun applicationListIsEmptySendEmptyEvent(
        context: Context,
        attributes: Attributes,
        eventManager: EventManager,
    ) {
        if (isDynamicResponse(attributes.triggerSource, attributes.deviceState)) {
            saveDynamicResponseDataAndSendEvent(
                context,
                attributes,
                emptyList(),
                eventManager,
                attributes.source
            )
        }
    }

    @JvmStatic
    fun checkForParentalControlsAndSendEmptyEvent(
        context: Context,
        attributes: Attributes,
        eventManager: EventManager,
    ) {
        // An empty app list is saved and sent only for a dynamic-response trigger on a device with
        // an installed parental-control package.
        if ((
                    isDynamicResponse(
                        attributes.triggerSource,
                        attributes.deviceState
                    ) &&
                            ParentalControlUtils.isParentalControlPackageInstalled(context)
                    )
        ) {
            saveDynamicResponseDataAndSendEvent(
                context,
                attributes,
                emptyList(),
                eventManager,
                attributes.source
            )
        }
    }

    /**
     * The apps to save come from serverResponse.Applications, converted by toAppDataList before
     * saving.
     */
    @JvmStatic
    fun checkToSendDynamicResponseEvent(
        context: Context,
        attributes: Attributes,
        eventManager: EventManager,
        serverResponse: ServerResponse,
    ) {
        if (isDynamicResponse(attributes.triggerSource, attributes.deviceState)) {
            saveDynamicResponseDataAndSendEvent(
                context,
                attributes,
                toAppDataList(serverResponse.Applications, context),
                eventManager,
                attributes.source,
            )
        }
    }

    /**
     * A null on either argument returns false without logging. Only non-null pairs reach the check
     * and the log line.
     */
    @JvmStatic
    fun isDynamicResponse(triggerSource: String?, deviceState: String?): Boolean {
        if (triggerSource == null) return false
        if (deviceState == null) return false
        // For example, ("odfe", "odfe") gives true, while ("odfe", "fota_inlife_wizard") gives
        // false because the two values come from different pairs.
        val isDynamicResponse = isValidDynamicResponse(triggerSource, deviceState)
        Logger.d("$logTag isDynamicResponse $isDynamicResponse")
        return isDynamicResponse
    }

    fun isValidDynamicResponse(
        triggerSource: String,
        deviceState: String,
    ): Boolean {
        // Only two pairs qualify: fota_inlife_wizard or odfe as trigger source, each with the
        // same flow name as device state (as the dynamic task workers set them). && binds tighter
        // than ||, so each pair is checked as a whole.
        return triggerSource == "fota_inlife_wizard" && deviceState == "fota_inlife_wizard" ||
                triggerSource == "odfe" && deviceState == "odfe"
    }

    @VisibleForTesting
    @JvmStatic
    fun saveDynamicResponseDataAndSendEvent(
        context: Context,
        attributes: Attributes,
        appsToSend: List<ServerResponse.AppData>,
        eventManager: EventManager,
        source: Source,
    ) {
        // With two apps this logs "(2) [pkgA, pkgB]", and with an empty list it logs "(0) []".
        Logger.d(
            "$logTag saving apps to storage (${appsToSend.size}) ${
                appsToSend.joinToString(
                    prefix = "[",
                    postfix = "]"
                ) { it.APKPackageName }
            }"
        )
        val storageUtils = DynamicResponseStorageUtils(context)
        // The three entry points only get here with a non-null triggerSource, so the "Unknown
        // TriggerSource" fallback applies only to direct callers. Each app keeps just its package
        // name and display fields; the rest is rebuilt from the database by getListOfAppData.
        val dynamicResponseData = DynamicResponseData(
            sessionId = attributes.sessionId,
            processId = attributes.processId,
            triggerSource = attributes.triggerSource ?: "Unknown TriggerSource",
            apkData = appsToSend.map { appData ->
                AppDataNotInDatabase(
                    packageName = appData.APKPackageName,
                    developer = appData.Developer,
                    iconUrl = appData.IconUrl,
                    versionName = appData.Version,
                    targetApks = appData.TargetApks
                )
            },
            sourceMetaData = source.metadata
        )
        // Data is saved before the event is sent. If no key and event code can be found, nothing
        // is stored, no event goes out, and only an error is logged.
        getKeyAndEventCode(attributes)?.let { keyAndEvent ->
            storageUtils
                .saveNewDynamicResponseData(keyAndEvent.key, dynamicResponseData)
            Logger.d("$logTag saveDynamicResponseDataAndSendEvent sending event ${keyAndEvent.eventCode} ")
            eventManager.sendEvent(keyAndEvent.eventCode)
        } ?: Logger.e("$logTag saveDynamicResponseDataAndSendEvent called but unable to get key or eventCode for ${attributes.dynamicResponseEventCode}")
    }

    data class DynamicResponseData(
        val sessionId: String,
        val processId: String,
        val triggerSource: String,
        val apkData: List<AppDataNotInDatabase>,
        private val sourceMetaData: Map<String, Any>,
    ) {
        /**
         * Each entry creates a DBHelper and fetches the app by package name. Developer, IconUrl
         * and Version are always overwritten, even with null, but TargetApks is replaced only when
         * a stored list exists, copied into a new ArrayList.
         */
        fun getListOfAppData(context: Context): List<ServerResponse.AppData> {
            return apkData.map { apkData ->
                DBHelper(context).getAppByPackageName(apkData.packageName).apply {
                    Developer = apkData.developer
                    IconUrl = apkData.iconUrl
                    Version = apkData.versionName
                    apkData.targetApks?.let {
                        TargetApks = ArrayList(it)
                    }
                }
            }
        }

        /**
         * Rebuilt through create from the stored metadata on every read, so it can be null.
         */
        val source: Source?
            get() = create(sourceMetaData)
    }

    /**
     * Holds only the fields that getListOfAppData overlays onto the database record for the same
     * package.
     */
    data class AppDataNotInDatabase(
        val packageName: String,
        val developer: String?,
        val iconUrl: String?,
        val versionName: String?,
        val targetApks: List<String>?,
    )

    /**
     * Pairs the storage key used by saveNewDynamicResponseData with the event code sent after
     * saving.
     */
    data class DynamicResponseKeyAndEventCode(val key: String, val eventCode: Int)
}
