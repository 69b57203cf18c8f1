/*
 * Turns UI flows into reporting events. Top-level helpers derive metadata and flow values from a
 * DeliversEvent or TaskInfo. MedusaReportingEvent, which cannot be instantiated, groups the
 * ReportingEvent subclasses, and each subclass fixes an event code and name. Most subclasses build
 * their metadata map inside the super-constructor argument, using the private companion helpers,
 * because nothing can run before the base constructor. Their init blocks then set sessionId,
 * processId or triggerSource on the finished base object. The companion's extra keys are the same
 * strings the dismiss receiver reads from notification intents, so intents and events agree on key
 * names.
 */
package com.welsavel.igniteui.reporting

import android.app.Activity
import android.content.Intent
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.igniteui.delivers.DeliversEventCode
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.delivers.model.event.DeliversEvent
import com.welsavel.igniteui.fota.OptInFotaEventCode
import com.welsavel.igniteui.model.App
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.newdynamic.DynamicUtils
import com.welsavel.igniteui.newdynamic.NewDynamicOptOutDialogEventCodes
import com.welsavel.igniteui.odfe.OdfeEventCode
import com.welsavel.igniteui.reporting.sfbx.AppConsentEventCodes

/**
 * Adds extra reclick meta data for error events
 */
fun addReclickMetadata(
    deliversEvent: DeliversEvent?,
    metadata: MutableMap<String, Any?>,
) {
    // Adds nothing when the event or its app is null. Otherwise it sets "reclick" only for the two
    // listed codes, and every other code leaves the map unchanged.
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
 * A null receiver yields an empty mutable map, because the guarded block is skipped and
 * addReclickMetadata also does nothing for null. For a non-null event, every key below is written
 * even when its value is null, so consumers see a fixed key set.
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

        // Normalizes tsti to "true" or "false". Only the exact string "true" survives; "TRUE",
        // "yes" or null all become "false".
        val tsti = if (true.toString() == this.tsti) this.tsti else false.toString()
        metaData["clientRequestedTrueSti"] = tsti
        // Null when there is no app or the server value is unset; otherwise the Boolean as text.
        metaData["serverAllowedTrueSti"] = this.app?.isTrueStiServerValue?.toString()
        // Reported only with an app present; without one the key holds null, even if
        // enableAutoLaunch has a value.
        metaData["enableAutoLaunch"] = if (this.app != null) this.enableAutoLaunch else null
        metaData["notificationId"] = this.deepLink.notificationId
        metaData["notificationType"] = this.deepLink.notificationType
        // The deep link's sessionId is reported under the key "reqId".
        metaData["reqId"] = this.deepLink.sessionId

        metaData["screenId"] = this.screenId
        metaData["screenName"] = this.screenName
        metaData["orientation"] = this.orientation
        metaData["stiType"] = this.stiType
        metaData["galleryAssetType"] = this.galleryAssetType

        metaData["variant_segment_name"] = this.app?.reference?.Variant

        // only report this diagnostic attribution data within filtered error code set
        val app: App? = this.app
        // Adds "reclick" for the same two codes that addReclickMetadata checks. The call at the
        // end then writes the same key with the same value.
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

/**
 * A non-empty screenId always wins and gives "serverside_modal". Otherwise the deep link's own
 * trigger source is used, and a null receiver gives null. For example, screenId "" falls through
 * to the deep link.
 */
fun DeliversEvent?.resolveTriggerSource(): String? =
    when {
        // When the receiver is null, screenId reads as null, so isNullOrEmpty is true, this branch
        // is false and evaluation goes on.
        this?.screenId.isNullOrEmpty().not() -> "serverside_modal"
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

/**
 * The UEvents the UI reports, one nested class each: a code and a name the backend knows them by,
 * the flow values (session, process, trigger source) and the metadata of the moment. Codes of
 * flows that have their own code list (ODFE, Opt-In FOTA, the opt-out dialog, consent, delivers)
 * come from that list.
 */
class MedusaReportingEvent private constructor() {

    //======== Notifications (opened, dismissed, actions) ========//

    /**
     * An event about a notification the user acted on; the flow values and ids come from the
     * notification's intent extras.
     */
    abstract class NotificationIntentEvent(
        eventCode: Int,
        eventName: String,
        intent: Intent,
        packageName: String?,
        metadata: Map<String, *>?,
    ) : ReportingEvent.ServiceApiSimpleUEvent(eventCode, eventName, null, metadata) {
        /**
         * Missing session, process or trigger source extras leave those fields null. putIfAbsent
         * keeps any value the caller already passed: metadata with notificationType "a" and an
         * intent extra of "b" reports "a".
         */
        init {
            sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
            processId = intent.getStringExtra(EXTRA_PROCESS_ID)
            triggerSource = intent.getStringExtra(EXTRA_TRIGGER_SOURCE)
            this.metadata.putIfAbsent(CALLING_PACKAGE_NAME, packageName)
            intent.getStringExtra(EXTRA_NOTIFICATION_TYPE)?.let { this.metadata.putIfAbsent("notificationType", it) }
            // The hasExtra checks leave the key out entirely when the extra is absent, instead of
            // reporting the -1 default.
            if (intent.hasExtra(EXTRA_TASK_ID)) {
                this.metadata.putIfAbsent("taskId", intent.getIntExtra(EXTRA_TASK_ID, -1))
            }
            if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                this.metadata.putIfAbsent("notificationId", intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1))
            }
        }
    }

    /**
     * The intent events share codes 3003 to 3008 and differ only in code and name; all of their
     * extra handling lives in NotificationIntentEvent.
     */
    class NotificationTappedEvent(intent: Intent, packageName: String?, metadata: Map<String, *>?) :
        NotificationIntentEvent(3006, "NotificationTapped", intent, packageName, metadata)

    class NotificationActionOneTappedEvent(intent: Intent, packageName: String?, metadata: Map<String, *>?) :
        NotificationIntentEvent(3003, "NotificationActionOneTapped", intent, packageName, metadata)

    class NotificationActionTwoTappedEvent(intent: Intent, packageName: String?, metadata: Map<String, *>?) :
        NotificationIntentEvent(3004, "NotificationActionTwoTapped", intent, packageName, metadata)

    class NotificationActionThreeTappedEvent(intent: Intent, packageName: String?, metadata: Map<String, *>?) :
        NotificationIntentEvent(3005, "NotificationActionThreeTapped", intent, packageName, metadata)

    class NotificationUserDismissedEvent(intent: Intent, packageName: String?, metadata: Map<String, *>?) :
        NotificationIntentEvent(3007, "NotificationUserDismissed", intent, packageName, metadata)

    class UnsubscribeNegativeEvent(intent: Intent, packageName: String?, metadata: Map<String, *>?) :
        NotificationIntentEvent(3008, "UnsubscribeNegative", intent, packageName, metadata)

    /**
     * Reuses code 3004 and the name of NotificationActionTwoTappedEvent, but takes its values from
     * task info instead of an intent. A non-null package name is always added to the metadata.
     */
    class NotificationOptOutActionTwoEvent(taskInfo: TaskInfo, packageName: String, metadata: Map<String, *>?) :
        ReportingEvent.TaskUEvent(3004, "NotificationActionTwoTapped", taskInfo, withPackage(metadata, packageName))

    /**
     * Same code 3008 and name as UnsubscribeNegativeEvent, built from task info.
     */
    class NotificationOptOutUnsubscribeNegativeEvent(taskInfo: TaskInfo, packageName: String, metadata: Map<String, *>?) :
        ReportingEvent.TaskUEvent(3008, "UnsubscribeNegative", taskInfo, withPackage(metadata, packageName))

    /**
     * Code 3010. Only the trigger source is set as a flow value; the session and process stay
     * unset.
     */
    class NotificationUIGateNotificationScheduledEvent(triggerSource: String?, packageName: String?, metadata: Map<String, *>?) :
        ReportingEvent(3010, "NotificationScheduled", null, withPackage(metadata, packageName)) {
        init {
            this.triggerSource = triggerSource
        }
    }

    /**
     * The silent install events reuse codes 3003, 3006 and 3007 under their own names, and carry
     * no metadata, only the session and trigger source.
     */
    class SilentInstallNotificationActionOneEvent(sessionId: String?, triggerSource: String?) :
        ReportingEvent(3003, "SilentInstallNotificationActionOneTapped") {
        init {
            this.sessionId = sessionId
            this.triggerSource = triggerSource
        }
    }

    class SilentInstallNotificationTappedEvent(sessionId: String?, triggerSource: String?) :
        ReportingEvent(3006, "SilentInstallNotificationTapped") {
        init {
            this.sessionId = sessionId
            this.triggerSource = triggerSource
        }
    }

    class SilentInstallNotificationUserDismissedEvent(sessionId: String?, triggerSource: String?) :
        ReportingEvent(3007, "SilentInstallNotificationUserDismissed") {
        init {
            this.sessionId = sessionId
            this.triggerSource = triggerSource
        }
    }

    //======== Download / install failure notifications ========//

    class AppDownloadFailedNotificationDismissedEvent(app: AppProductionExtension, packageName: String) :
        ReportingEvent(3020, "AppDownloadFailedNotificationDismissed", null, appMetadata(app, packageName))

    /**
     * Codes 3020 to 3025 are all built from appMetadata, so every failure event carries the same
     * five keys.
     */
    class AppInstallFailedNotificationDismissedEvent(app: AppProductionExtension, packageName: String) :
        ReportingEvent(3021, "AppInstallFailedNotificationDismissed", null, appMetadata(app, packageName))

    class AppDownloadFailedNotificationPlayCtaTappedEvent(app: AppProductionExtension, packageName: String) :
        ReportingEvent(3022, "AppDownloadFailedNotificationPlayCtaTapped", null, appMetadata(app, packageName))

    class AppInstallFailedNotificationPlayCtaTappedEvent(app: AppProductionExtension, packageName: String) :
        ReportingEvent(3023, "AppInstallFailedNotificationPlayCtaTapped", null, appMetadata(app, packageName))

    class AppDownloadFailedNotificationTappedEvent(app: AppProductionExtension, packageName: String) :
        ReportingEvent(3024, "AppDownloadFailedNotificationTapped", null, appMetadata(app, packageName))

    class AppInstallFailedNotificationTappedEvent(app: AppProductionExtension, packageName: String) :
        ReportingEvent(3025, "AppInstallFailedNotificationTapped", null, appMetadata(app, packageName))

    /**
     * The caller's metadata is added after the app metadata, so the right side of + wins on shared
     * keys. A caller "packageName" replaces the app's, and callingPackageName is always null
     * unless the caller supplies it.
     */
    class ReInstallNotificationTappedEvent(app: AppProductionExtension, triggerSource: String?, metadata: Map<String, *>?) :
        ReportingEvent(3026, "ReInstallNotificationTapped", null, appMetadata(app, null) + (metadata ?: emptyMap<String, Any?>())) {
        init {
            this.triggerSource = triggerSource
        }
    }

    /**
     * Code 3027. The three fixed fields override caller keys of the same name, and
     * callingPackageName is added last, even when null.
     */
    class DownloadCancelledNotificationDisplayed(
        callSource: String?,
        rawConfig: String?,
        installSource: String?,
        packageName: String?,
        metadata: Map<String, *>?,
    ) : ReportingEvent(3027, "DownloadCancelledNotificationDisplayed", null,
        displayedMetadata(callSource, rawConfig, installSource, metadata) + (CALLING_PACKAGE_NAME to packageName))

    /**
     * Unlike the cancelled event, the download and install failure "displayed" events (3028, 3029)
     * carry no callingPackageName.
     */
    class DownloadFailedNotificationDisplayedEvent(callSource: String?, rawConfig: String?, installSource: String?, metadata: Map<String, *>?) :
        ReportingEvent(3028, "DownloadFailedNotificationDisplayed", null, displayedMetadata(callSource, rawConfig, installSource, metadata))

    class InstallFailedNotificationDisplayedEvent(callSource: String?, rawConfig: String?, installSource: String?, metadata: Map<String, *>?) :
        ReportingEvent(3029, "InstallFailedNotificationDisplayed", null, displayedMetadata(callSource, rawConfig, installSource, metadata))

    /**
     * Code 1908, built from task info with the caller's metadata passed through unchanged.
     */
    class GetAppsDelayedEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        ReportingEvent.TaskUEvent(1908, "GetAppsDelayed", taskInfo, metadata)

    //======== Interval wizard ========//

    class IntervalWizardNotificationScheduledEvent(
        triggerSource: String?,
        sessionId: String?,
        processId: String?,
        packageName: String?,
        metadata: Map<String, *>?,
    ) : ReportingEvent(3011, "IntervalWizardNotificationScheduled", null, withPackage(metadata, packageName)) {
        /**
         * Code 3011. All three flow values are set after the base is built, so they replace any
         * values the base constructor put there.
         */
        init {
            this.triggerSource = triggerSource
            this.sessionId = sessionId
            this.processId = processId
        }
    }

    /**
     * Takes a non-null HashMap, so callers must always pass a map, even an empty one; the package
     * is then added by withPackage.
     */
    class IntervalWizardOptOutClickedFromNotificationEvent(
        processId: String?,
        sessionId: String?,
        packageName: String?,
        metadata: HashMap<String, Any>,
    ) : ReportingEvent(3012, "IntervalWizardOptOutClickedFromNotification", null, withPackage(metadata, packageName)) {
        init {
            this.processId = processId
            this.sessionId = sessionId
        }
    }

    /**
     * These two use six-digit codes, 600141 and 600142, unlike the other interval wizard events.
     */
    class IntervalWizardOptOutConfirmedFromNotificationEvent(packageName: String?, metadata: Map<String, *>?) :
        ReportingEvent(600141, "IntervalWizardOptOutConfirmedFromNotification", null, withPackage(metadata, packageName))

    class IntervalWizardOptOutCancelledFromNotificationEvent(packageName: String?, metadata: Map<String, *>?) :
        ReportingEvent(600142, "IntervalWizardOptOutCancelledFromNotification", null, withPackage(metadata, packageName))

    //======== App list, welcome screen, terms ========//

    class WelcomeScreenShownEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7001, "WelcomeScreenShown", attributes, metadata)

    class WelcomeScreenTcShownEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7002, "WelcomeScreenTcShown", attributes, metadata)

    class WelcomeScreenContinueEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7003, "WelcomeScreenContinue", attributes, metadata)

    class WelcomeScreenSkippedEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7004, "WelcomeScreenSkipped", attributes, metadata)

    class AppListShownEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7005, "AppListShown", attributes, metadata)

    class AppListAppShownEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7006, "AppListAppShown", attributes, metadata)

    class AppListSelectionSummaryEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7007, "AppListSelectionSummary", attributes, metadata)

    class AppListInstallPageCloseClickedEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7008, "AppListInstallPageCloseClicked", attributes, metadata)

    /**
     * Code 7009, with no failure details of its own; any details must come in the caller's
     * metadata.
     */
    class WebWizardLoadingFailedEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7009, "WebWizardLoadingFailed", attributes, metadata)

    /**
     * The app list was not shown; the reasons are in the metadata, with the screen that decided it.
     */
    class AppListSuppressedEvent(triggerSource: String?, metadata: Map<String?, *>, activity: Activity) :
        ReportingEvent(7010, "AppListSuppressed", null, withoutNullKeys(metadata)) {
        // Null keys are dropped first. The activity's simple class name then replaces any
        // "activity" entry from the caller.
        init {
            this.triggerSource = triggerSource
            this.metadata["activity"] = activity.javaClass.simpleName
        }
    }

    /**
     * The launcher loading screen gave up on the app list (e.g. for a self update).
     */
    class HelperAppListSuppressedEvent(attributes: Attributes?, suppressAttributes: Map<String, String>) :
        ReportingEvent(7011, "AppListSuppressed", attributes, suppressAttributes)

    /**
     * Codes 7015 to 7017, with the same attributes and metadata shape as the welcome screen
     * events.
     */
    class InterstitialShownEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7015, "InterstitialShown", attributes, metadata)

    class InterstitialTcPositiveEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7016, "InterstitialTcPositive", attributes, metadata)

    class InterstitialTcNegativeEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(7017, "InterstitialTcNegative", attributes, metadata)

    /**
     * An event the web wizard page reports itself: its code and name (metadata "eventString").
     */
    class WebViewReportingEvent(eventCode: Int, eventSource: String?, metaData: Map<String, *>) :
        ReportingEvent(eventCode, metaData["eventString"]?.toString() ?: "WebViewEvent", null, metaData) {
        /**
         * The event name comes from the metadata's "eventString", converted with toString, and
         * falls back to "WebViewEvent" when that key is missing or null. eventSource becomes the
         * trigger source.
         */
        init {
            this.triggerSource = eventSource
        }
    }

    //======== App details (single tap) ========//

    class SFAppDetailsScreenshotClickedEvent(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(2050, "SFAppDetailsScreenshotClicked", attributes, metadata)

    class SFAppDetailsShowMoreClickedEvent(attributes: Attributes?) :
        ReportingEvent(2051, "SFAppDetailsShowMoreClicked", attributes)

    class SFAppDetailsDeveloperPrivacyPolicyClickedEvent(attributes: Attributes?) :
        ReportingEvent(2052, "SFAppDetailsDeveloperPrivacyPolicyClicked", attributes)

    class SFAppDetailsDeveloperSiteClickedEvent(attributes: Attributes?) :
        ReportingEvent(2053, "SFAppDetailsDeveloperSiteClicked", attributes)

    class SFAppDetailsPlayStoreSiteClickedEvent(attributes: Attributes?) :
        ReportingEvent(2054, "SFAppDetailsPlayStoreSiteClicked", attributes)

    class SFAppDetailsTermsOfUseClickedEvent(attributes: Attributes?) :
        ReportingEvent(2056, "SFAppDetailsTermsOfUseClicked", attributes)

    //======== Delivers (deep links) ========//

    /**
     * An event of a deep link: the deep link's flow values, and the metadata of the deep link, the
     * app and the campaign it led to.
     */
    abstract class DeliversDeepLinkEvent(
        code: DeliversEventCode,
        deepLink: DeliversDeepLink?,
        app: AppProductionExtension?,
        campaign: AdServerCampaign?,
        processId: String?,
        orientation: String? = null,
    ) : ReportingEvent(code.eventCode, code.eventName, null, deliversMetadata(deepLink, app, campaign, orientation)) {
        /**
         * The session comes from the deep link. The trigger source is "serverside_modal" only when
         * the campaign has a non-empty screenName; with no campaign, screenName is null and the
         * deep link's source is used. This branch tests screenName, whereas resolveTriggerSource
         * tests screenId.
         */
        init {
            this.processId = processId
            this.sessionId = deepLink?.sessionId
            this.triggerSource = if (campaign?.screenName.isNullOrEmpty()) deepLink?.triggerSource else "serverside_modal"
        }
    }

    /**
     * These pass no app and no campaign, so every app- and campaign-derived metadata key is null.
     */
    class IgniteWasSuccessfullyInvokedByDeeplinkEvent(deepLink: DeliversDeepLink?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.IGNITE_WAS_SUCCESSFULLY_INVOKED_BY_DEEPLINK, deepLink, null, null, processId)

    class StiDisabledEvent(deepLink: DeliversDeepLink?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.STI_DISABLED, deepLink, null, null, processId)

    class DeliversApiAutoLaunchInstalledAppEvent(deepLink: DeliversDeepLink?, app: AppProductionExtension?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.DELIVERS_API_AUTOLAUNCH_INSTALLED_APP, deepLink, app, null, processId)

    class DeepLinkExitedByBackButton(deepLink: DeliversDeepLink?, app: AppProductionExtension?, campaign: AdServerCampaign?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.USER_EXITED_DEEPLINK_BACK_BUTTON, deepLink, app, campaign, processId)

    class DeepLinkExitedByTappingOut(deepLink: DeliversDeepLink?, app: AppProductionExtension?, campaign: AdServerCampaign?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.USER_EXITED_DEEPLINK_TAP_OUT, deepLink, app, campaign, processId)

    class DeepLinkExitedByOtherWays(deepLink: DeliversDeepLink?, app: AppProductionExtension?, campaign: AdServerCampaign?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.USER_EXITED_DEEPLINK_DEVICE_ACTION, deepLink, app, campaign, processId)

    class DeliversAppDetailsDialogClosedEvent(deepLink: DeliversDeepLink?, app: AppProductionExtension?, campaign: AdServerCampaign?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.APP_DETAILS_DIALOG_CLOSED, deepLink, app, campaign, processId)

    /**
     * The only delivers event that passes an orientation; all the others get the default null.
     */
    class DeliversAppDetailsDialogOpenedEvent(
        deepLink: DeliversDeepLink?,
        app: AppProductionExtension?,
        campaign: AdServerCampaign?,
        processId: String?,
        orientation: String?,
    ) : DeliversDeepLinkEvent(DeliversEventCode.APP_DETAILS_DIALOG_OPENED, deepLink, app, campaign, processId, orientation)

    class DeliversAppDetailsFallbackToNativeEvent(deepLink: DeliversDeepLink?, app: AppProductionExtension?, campaign: AdServerCampaign?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.STI_FALLBACK_TO_NATIVE, deepLink, app, campaign, processId)

    class DeliversStiAppUpdateBypassEvent(deepLink: DeliversDeepLink?, app: AppProductionExtension?, campaign: AdServerCampaign?, processId: String?) :
        DeliversDeepLinkEvent(DeliversEventCode.DELIVERS_STI_APP_UPDATE_BYPASS, deepLink, app, campaign, processId)

    //======== Consent (CMP) ========//

    abstract class CmpEvent(code: AppConsentEventCodes, sessionId: String?, requestId: String?) :
        ReportingEvent(code.eventCode, code.eventName, null, mapOf("requestId" to requestId)) {
        // The metadata holds only "requestId", which may be null; the session is set after
        // construction.
        init {
            this.sessionId = sessionId
        }
    }

    /**
     * Each consent event takes its code and name from the AppConsentEventCodes entry.
     */
    class CmpStoreInfoNegative(sessionId: String?, requestId: String?) :
        CmpEvent(AppConsentEventCodes.CMP_STORE_INFO_NEGATIVE, sessionId, requestId)

    class CmpUseGeolocationNegative(sessionId: String?, requestId: String?) :
        CmpEvent(AppConsentEventCodes.CMP_USE_GEOLOCATION_NEGATIVE, sessionId, requestId)

    class CmpScanForIdNegative(sessionId: String?, requestId: String?) :
        CmpEvent(AppConsentEventCodes.CMP_SCAN_FOR_ID_NEGATIVE, sessionId, requestId)

    //======== Dynamic opt-out dialog ========//

    class OptOutConfirmationAction(attributes: Attributes?, choice: DynamicUtils.OptOutDialogChoices, metadata: Map<String, *>?) :
        ReportingEvent(
            NewDynamicOptOutDialogEventCodes.OPT_OUT_CONFIRMED.eventCode,
            NewDynamicOptOutDialogEventCodes.OPT_OUT_CONFIRMED.eventName,
            attributes,
            (metadata ?: emptyMap<String, Any?>()) + ("optOutChoice" to choice.name),
        )

    /**
     * Unlike OptOutConfirmationAction, this passes the caller's metadata as is and adds no
     * "optOutChoice".
     */
    class OptOutCanceledAction(attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(
            NewDynamicOptOutDialogEventCodes.OPT_OUT_CANCELLED.eventCode,
            NewDynamicOptOutDialogEventCodes.OPT_OUT_CANCELLED.eventName,
            attributes,
            metadata,
        )

    //======== ODFE ========//

    abstract class OdfeEvent(code: OdfeEventCode, attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(code.eventCode, code.eventName, attributes, metadata)

    class OdfeEnabled(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_ENABLED, attributes, metadata)
    class OdfeIntervalSatisfied(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_INTERVAL_SATISFIED, attributes, metadata)
    class OdfeRetargetingSatisfied(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_RETARGETING_SATISTFIED, attributes, metadata)
    class OdfeIneligible(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_INELIGIBLE, attributes, metadata)
    class OdfeV2Ineligible(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_V2_INELIGIBLE, attributes, metadata)
    class OdfeSkipped(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_SKIPPED, attributes, metadata)
    class OdfeOptedOutForever(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_V2_OPTED_OUT_FOREVER, attributes, metadata)
    class OdfeSubscribedByAutoEnrollment(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_SUBSCRIBED_BY_AUTO_ENROLLMENT, attributes, metadata)
    class OdfeDelivered(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_DELIVERED, attributes, metadata)
    class OdfeV2Delivered(attributes: Attributes?, metadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODDFE_V2_DELIVERED, attributes, metadata)
    /**
     * extraMetadata is passed as the ordinary metadata; it is not merged with anything.
     */
    class OdfeDisabled(attributes: Attributes?, extraMetadata: Map<String, *>?) : OdfeEvent(OdfeEventCode.ODFE_DISABLED, attributes, extraMetadata)

    //======== Opt-In FOTA ========//

    abstract class OptInFotaEvent(code: OptInFotaEventCode, attributes: Attributes?, metadata: Map<String, *>?) :
        ReportingEvent(code.eventCode, code.eventName, attributes, metadata)

    class OptInFotaStarted(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_STARTED, attributes, metadata)
    class OptInFotaNoNotificationPermission(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_NO_NOTIFICATION_PERMISSION, attributes, metadata)
    class OptInFotaDisabled(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_DISABLED, attributes, metadata)
    class OptInFotaOptedOutForever(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_OPTED_OUT_FOREVER, attributes, metadata)
    class OptInFotaNotMajorFirmwareUpdate(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_NOT_MAJOR_UPDATE, attributes, metadata)
    class OptInFotaUserSkipped(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_USER_SKIPPED, attributes, metadata)
    class OptInFotaPreventionWindow(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_PREVENTION_WINDOW, attributes, metadata)
    class OptInFotaOnboarding(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_ONBOARDING, attributes, metadata)
    /**
     * Uses the OPT_IN_FOTA_OPTED_IN entry even though the class is named AlreadyOptedIn.
     */
    class OptInFotaAlreadyOptedIn(attributes: Attributes?, metadata: Map<String, *>?) : OptInFotaEvent(OptInFotaEventCode.OPT_IN_FOTA_OPTED_IN, attributes, metadata)

    //======== Knox AER ========//

    class AerWpcodPoModeDetectedEvent : ReportingEvent(1590, "AerWpcodPoModeDetected")
    /**
     * Codes 1590 to 1592, with no attributes and no metadata.
     */
    class AerDoModeDetectedEvent : ReportingEvent(1591, "AerDoModeDetected")
    class AerHibernateEnterEvent : ReportingEvent(1592, "AerHibernateEnter")

    companion object {
        // The metadata key every package-carrying event uses for the caller's package name.
        const val CALLING_PACKAGE_NAME = "callingPackageName"
        // The prefix makes EXTRA_TASK_ID and EXTRA_TRIGGER_SOURCE equal the literal keys the
        // dismiss receiver reads.
        private const val RECEIVER = "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver"
        const val EXTRA_TASK_ID = "$RECEIVER.TASK_ID"
        const val EXTRA_TRIGGER_SOURCE = "$RECEIVER.TRIGGER_SOURCE"
        // These extra keys have no prefix and must match the plain keys on the notification
        // intent.
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_PROCESS_ID = "keyProcessId"
        const val EXTRA_NOTIFICATION_TYPE = "notificationType"
        const val EXTRA_NOTIFICATION_ID = "notification_id"

        // Always adds callingPackageName, even with a null value, and it overrides any entry of
        // that name in the input. A null map becomes a map holding just that key.
        private fun withPackage(metadata: Map<String, *>?, packageName: String?): Map<String, Any?> =
            (metadata ?: emptyMap<String, Any?>()) + (CALLING_PACKAGE_NAME to packageName)

        // Copies entries in their original order and drops only the null key; entries with null
        // values are kept.
        private fun withoutNullKeys(metadata: Map<String?, *>): Map<String, Any?> {
            val result = LinkedHashMap<String, Any?>()
            for ((key, value) in metadata) {
                if (key != null) result[key] = value
            }
            return result
        }

        // Entries keep this order. The app's reference may be null, and then applicationId is
        // null.
        private fun appMetadata(app: AppProductionExtension, packageName: String?): Map<String, Any?> = mapOf(
            CALLING_PACKAGE_NAME to packageName,
            "packageName" to app.packageName,
            "applicationId" to app.reference?.ApplicationId,
            "notificationType" to app.notificationType,
            "notificationId" to app.notificationId,
        )

        // The three fixed keys are added last, so they replace caller entries of the same name,
        // even with null.
        private fun displayedMetadata(
            callSource: String?,
            rawConfig: String?,
            installSource: String?,
            metadata: Map<String, *>?,
        ): Map<String, Any?> = (metadata ?: emptyMap<String, Any?>()) + mapOf(
            "callSource" to callSource,
            "rawConfig" to rawConfig,
            "installSource" to installSource,
        )

        // Mirrors the keys of buildReportingMetadata, but reads them from the deep link, app and
        // campaign. There is no "Error" or "screenId", and every key is present even when its
        // value is null.
        private fun deliversMetadata(
            deepLink: DeliversDeepLink?,
            app: AppProductionExtension?,
            campaign: AdServerCampaign?,
            orientation: String?,
        ): Map<String, Any?> {
            val metadata = LinkedHashMap<String, Any?>()
            // Caps the URL at 1000 characters, as buildReportingMetadata does; a missing deep link
            // or URL gives null.
            metadata["DeeplinkUrl"] = deepLink?.url?.take(1000)
            // The deep link's siteId is preferred, and the campaign's is used only when the deep
            // link or its siteId is null.
            metadata["siteId"] = deepLink?.siteId ?: campaign?.siteId
            // The campaign's campaignId is turned into text, so a campaign id of 42 is reported as
            // "42" when the deep link has none.
            metadata["campaignId"] = deepLink?.campaignId ?: campaign?.campaignId?.toString()
            metadata["packageName"] = app?.packageName
            metadata["targetPackageVersionCode"] = app?.reference?.VersionCode
            metadata["targetPackageVersionName"] = app?.versionName
            // Any tsti other than exactly "true", null included, is reported as "false".
            metadata["clientRequestedTrueSti"] = (deepLink?.tsti == "true").toString()
            metadata["serverAllowedTrueSti"] = app?.isTrueStiServerValue?.toString()
            metadata["enableAutoLaunch"] = app?.enableAutoLaunch
            metadata["notificationId"] = deepLink?.notificationId
            metadata["notificationType"] = deepLink?.notificationType
            // As in buildReportingMetadata, the deep link's sessionId is reported as "reqId".
            metadata["reqId"] = deepLink?.sessionId
            metadata["screenName"] = campaign?.screenName
            metadata["orientation"] = orientation
            metadata["stiType"] = campaign?.stiType
            metadata["galleryAssetType"] = campaign?.galleryAssetType
            metadata["variant_segment_name"] = app?.reference?.Variant
            // A LinkedHashMap, so keys reach the base class in the order written above.
            return metadata
        }
    }
}
