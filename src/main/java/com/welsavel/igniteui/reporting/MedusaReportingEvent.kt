package com.welsavel.igniteui.reporting

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.igniteui.delivers.DeliversEventCode
import com.welsavel.igniteui.delivers.model.event.DeliversEvent
import com.welsavel.igniteui.model.App

/**
 * Adds extra reclick meta data for error events
 */
fun addReclickMetadata(
    deliversEvent: DeliversEvent?,
    metadata: MutableMap<String, Any?>,
) {
    // Reclick attribution is added only when the event has an app and its code is one of the two
    // listed below.
    if (deliversEvent?.app != null) {
        when (deliversEvent.deliversEventCode) {
            DeliversEventCode.APP_DETAILS_DIALOG_APP_ALREADY_EXISTS,
            DeliversEventCode.DELIVERS_STI_APP_UPDATE_BYPASS,
            -> {
                metadata["reclick"] = deliversEvent.app.reclickAttribution
            }

            else -> Unit
        }
    }
}

/**
 * A null receiver yields an empty map. The result is mutable so callers can add their own entries.
 */
fun DeliversEvent?.buildReportingMetadata(): MutableMap<String, Any?> {
    val metaData: MutableMap<String, Any?> = mutableMapOf()
    if (this != null) {
        metaData["Error"] = this.Error
        (this.DeeplinkUrl.take(1000)).let { metaData["DeeplinkUrl"] = it }
        metaData["siteId"] = this.SiteId
        metaData["campaignId"] = this.CampaignId
        metaData["packageName"] = this.AppPackageName
        metaData["targetPackageVersionCode"] = this.targetPackageVersionCode
        metaData["targetPackageVersionName"] = this.targetPackageVersionName

        // Any tsti value other than exactly "true", including null, is reported as "false".
        val tsti = if (true.toString() == this.tsti) this.tsti else false.toString()
        metaData["clientRequestedTrueSti"] = tsti
        // Reported as null when the event has no app.
        metaData["serverAllowedTrueSti"] = this.app?.isTrueStiServerValue?.toString()
        // Reported only when an app is present; otherwise the entry is null.
        metaData["enableAutoLaunch"] = if (this.app != null) this.enableAutoLaunch else null
        metaData["notificationId"] = this.deepLink.notificationId
        metaData["notificationType"] = this.deepLink.notificationType
        metaData["reqId"] = this.deepLink.sessionId

        metaData["screenId"] = this.screenId
        metaData["screenName"] = this.screenName
        metaData["orientation"] = this.orientation
        metaData["stiType"] = this.stiType
        metaData["galleryAssetType"] = this.galleryAssetType

        // Null when there is no app or no reference.
        metaData["variant_segment_name"] = this.app?.reference?.Variant

        // only report this diagnostic attribution data within filtered error code set
        val app: App? = this.app
        if (app != null) {
            when (this.deliversEventCode) {
                DeliversEventCode.APP_DETAILS_DIALOG_APP_ALREADY_EXISTS,
                DeliversEventCode.DELIVERS_STI_APP_UPDATE_BYPASS,
                -> {
                    metaData["reclick"] = app.reclickAttribution
                }

                else -> Unit
            }
        }
    }

    addReclickMetadata(this, metaData)

    return metaData
}

/**
 * Returns the default value if can't get the process id from the [TaskInfo]
 *
 * @receiver task info
 * @param defaultValue value to use when taskInfo is not properly initialized or does not exist
 * @return a string representation of process id
 */
fun TaskInfo?.getProcessIdOrDefault(
    defaultValue: String = LegacyUUIDHelper().extractLDActivationGuidFromUuid().toString(),
): String = this?.attributes?.processId ?: defaultValue

/**
 * Returns the default value if can't get the session id from the [TaskInfo]
 *
 * @receiver task info
 * @return a string representation of session id
 */
fun TaskInfo?.getSessionIdOrDefault(
    defaultValue: String = "0",
): String = this?.attributes?.sessionId ?: defaultValue

fun DeliversEvent?.resolveTriggerSource(): String? =
    when {
        // A non-empty screenId takes precedence over the deep link's trigger source.
        this?.screenId.isNullOrEmpty().not() -> "serverside_modal"
        // Yields null when the event has no deep link or the deep link has no trigger source.
        this != null -> this.deepLink?.triggerSource
        else -> null
    }

/**
 * Get a trigger source from the [TaskInfo], otherwise fall back to the given
 * default value.
 *
 * @receiver The [TaskInfo] instance from which to retrieve
 * @param defaultValue The default value to use if the property is unavailable, including when
 *                     TaskInfo is null.
 * @return A string representation of the trigger source.
 */
fun TaskInfo?.getTriggerSource(
    defaultValue: String?,
): String? =
    this
        ?.getString("keyTriggerSource", null)
        ?: this
        ?.getString("triggerSource", null)
        ?: this
        ?.getString("key_intent_notifications_trigger_source", null)
        ?: defaultValue
