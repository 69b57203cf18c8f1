/*
 * Resolves each configuration setting from two nullable layers held in mutable fields: an override
 * entity and a parsed JSON data object. Most accessors return the override when its field is
 * non-null, otherwise the JSON value, otherwise a hard-coded literal; a few read the JSON data
 * alone, and the string, list and one Boolean accessor may return null. The JSON layer is swapped
 * through replaceBase, which then calls the registered change listeners, or through setData, which
 * calls none; the override layer is swapped through updateDynamicFields, which only logs. Both
 * fields are read again on every call, so nothing is cached and each result reflects whichever
 * objects were assigned last.
 */
package com.welsavel.ignite.config

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.welsavel.ignite.annotation.DefaultVisibility
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.event.CallbackManagerBase
import com.welsavel.ignite.logger.Logger
import com.google.gson.Gson

/**
 * Configuration accessors. A value set in the dynamic fields takes precedence over the
 * value from the JSON configuration, which in turn falls back to a default.
 */
open class IgniteConfig(data: IgniteConfigJsonData?) : CallbackManagerBase<IgniteConfig.OnIgniteConfigChangedListener?>() {

    @JvmField
    val logTag = "[IgniteConfig]"
    /**
     * Base layer of every lookup, first set from the constructor argument. It may be null, and
     * then every accessor falls through to the override or the literal default. replaceBase and
     * setData reassign it, and because it is a public mutable field, any caller can reassign it
     * directly.
     */
    @JvmField
    var jsonData: IgniteConfigJsonData? = data
    /**
     * Override layer, null until updateDynamicFields runs. A field here wins whenever it is
     * non-null, even when it holds false or 0, so a stored false turns off a setting that the JSON
     * data turns on.
     */
    @JvmField
    var dynamicFields: DynamicIgniteConfigFieldsEntity? = null

    /**
     * Callback type kept by the CallbackManagerBase superclass and called by replaceBase once the
     * new JSON data is in place. It is a fun interface, so Kotlin callers can register a lambda.
     */
    fun interface OnIgniteConfigChangedListener {
        /**
         * Takes no arguments, so a listener must read the values it needs back from this config.
         * By the time this runs, jsonData already holds the new object.
         */
        fun onIgniteConfigChanged()
    }

    /**
     * Writes both layers to the debug log as JSON, base first and overrides second, so the
     * effective value of any setting can be worked out from the two lines.
     */
    fun logConfigValues() {
        // Builds a new Gson instance on each call. A null jsonData is written as the text null
        // rather than throwing.
        Logger.d("$logTag IgniteConfig original values: ${Gson().toJson(jsonData)}")
        // updateDynamicFields calls this right after it installs the new entity, so this line
        // shows the entity just set.
        Logger.d("$logTag IgniteConfig custom values: ${Gson().toJson(dynamicFields)}")
    }

    /**
     * Shows the three-step pattern that nearly every accessor below follows: the override if
     * non-null, else the JSON field, else the literal after the elvis operator. Here the JSON
     * field carries a notificationThrottle prefix that the override field lacks. Example: override
     * null and JSON true gives true; override false and JSON true gives false.
     */
    fun adminNotificationTypeLimited(): Boolean = if (dynamicFields?.adminNotificationTypeLimited != null) {
        // The double-bang only narrows the nullable property to the non-null return type. The
        // condition above has just checked that this same property is non-null.
        dynamicFields?.adminNotificationTypeLimited!!
    } else {
        // When jsonData is null, the safe call yields null and the elvis supplies false. So a
        // config built with null data still answers every Boolean setting without throwing.
        jsonData?.notificationThrottleAdminNotificationTypeLimited ?: false
    }

    /**
     * The test is for null, not for a positive number, so an override of 0 still hides the JSON
     * value.
     */
    fun aerHibernationDurationInSeconds(): Int = if (dynamicFields?.aerHibernationDurationInSeconds != null) {
        dynamicFields?.aerHibernationDurationInSeconds!!
    } else {
        // Example: override unset and JSON 120 gives 120; override 30 and JSON 120 gives 30; both
        // unset gives 0.
        jsonData?.aerHibernationDurationInSeconds ?: 0
    }

    /**
     * Falls back to false, while restrictedNetworkAllowed further down falls back to true. The two
     * network settings do not share a default.
     */
    fun allMobileNetworksAllowed(): Boolean = if (dynamicFields?.allMobileNetworksAllowed != null) {
        dynamicFields?.allMobileNetworksAllowed!!
    } else {
        jsonData?.allMobileNetworksAllowed ?: false
    }

    /**
     * String settings have no default. When both fields are null, or jsonData itself is null, the
     * caller receives null and must handle it.
     */
    fun apiVersion(): String? = if (dynamicFields?.apiVersion != null) {
        dynamicFields?.apiVersion
    } else {
        jsonData?.apiVersion
    }

    /**
     * One of the few Boolean settings whose default is true, so with no data loaded this returns
     * true.
     */
    fun appDetailsCloseButtonEnabled(): Boolean = if (dynamicFields?.appDetailsCloseButtonEnabled != null) {
        dynamicFields?.appDetailsCloseButtonEnabled!!
    } else {
        jsonData?.appDetailsCloseButtonEnabled ?: true
    }

    /**
     * Falls back to 60. The silent-enabled delay two accessors below falls back to 3600, so the
     * two delays differ even when nothing is configured.
     */
    fun appListSelfUpdateDeferredReminderDelay(): Int = if (dynamicFields?.appListSelfUpdateDeferredReminderDelay != null) {
        dynamicFields?.appListSelfUpdateDeferredReminderDelay!!
    } else {
        jsonData?.appListSelfUpdateDeferredReminderDelay ?: 60
    }

    fun appListSelfUpdateDeferredReminderEnabled(): Boolean = if (dynamicFields?.appListSelfUpdateDeferredReminderEnabled != null) {
        dynamicFields?.appListSelfUpdateDeferredReminderEnabled!!
    } else {
        jsonData?.appListSelfUpdateDeferredReminderEnabled ?: false
    }

    fun appListSelfUpdateDeferredSilentEnabledReminderDelay(): Int = if (dynamicFields?.appListSelfUpdateDeferredSilentEnabledReminderDelay != null) {
        dynamicFields?.appListSelfUpdateDeferredSilentEnabledReminderDelay!!
    } else {
        jsonData?.appListSelfUpdateDeferredSilentEnabledReminderDelay ?: 3600
    }

    /**
     * Any non-null override string, whatever its content, hides the JSON value. No blank check is
     * made on either layer.
     */
    fun appName(): String? = if (dynamicFields?.appName != null) {
        dynamicFields?.appName
    } else {
        jsonData?.appName
    }

    fun audienceId(): String? = if (dynamicFields?.audienceId != null) {
        dynamicFields?.audienceId
    } else {
        jsonData?.audienceId
    }

    /**
     * Resolved separately from the house-apps variant below. Turning this one on in either layer
     * leaves that one at its own value.
     */
    fun automaticSlotRecoveryEnabled(): Boolean = if (dynamicFields?.automaticSlotRecoveryEnabled != null) {
        dynamicFields?.automaticSlotRecoveryEnabled!!
    } else {
        jsonData?.automaticSlotRecoveryEnabled ?: false
    }

    fun automaticSlotRecoveryEnabledForHouseApps(): Boolean = if (dynamicFields?.automaticSlotRecoveryEnabledForHouseApps != null) {
        dynamicFields?.automaticSlotRecoveryEnabledForHouseApps!!
    } else {
        jsonData?.automaticSlotRecoveryEnabledForHouseApps ?: false
    }

    /**
     * The override field is baseUrl while the JSON field is baseURL. This method is the only place
     * the two names are paired, so renaming either field means changing this mapping.
     */
    fun baseUrl(): String? = if (dynamicFields?.baseUrl != null) {
        dynamicFields?.baseUrl
    } else {
        jsonData?.baseURL
    }

    fun byodWhenSimAddedOverCscMccmnc(): Boolean = if (dynamicFields?.byodWhenSimAddedOverCscMccmnc != null) {
        dynamicFields?.byodWhenSimAddedOverCscMccmnc!!
    } else {
        jsonData?.byodWhenSimAddedOverCscMccmnc ?: false
    }

    /**
     * Reads only the JSON data. No override is consulted, so updateDynamicFields cannot change
     * this list. Returns null, not an empty list, when jsonData or the field is null.
     */
    fun bypassDeIdentifyApis(): List<String>? = jsonData?._bypassDeIdentifyApis

    /**
     * JSON-only like the list above, and null when absent.
     */
    fun bypassDeIdentifyValues(): List<String>? = jsonData?._bypassDeIdentifyValues

    fun ccpaComplianceUrl(): String? = if (dynamicFields?.ccpaComplianceUrl != null) {
        dynamicFields?.ccpaComplianceUrl
    } else {
        jsonData?.ccpaComplianceUrl
    }

    fun checkRoaming(): Boolean = if (dynamicFields?.checkRoaming != null) {
        dynamicFields?.checkRoaming!!
    } else {
        jsonData?.checkRoaming ?: false
    }

    /**
     * JSON-only. The object returned is the one held by the current jsonData, so a later
     * replaceBase or setData does not alter what an earlier caller already holds.
     */
    fun currentEligibleWizardWindow(): CurrentEligibleWizardWindow? = jsonData?.currentEligibleWizardWindow

    fun daysPerPeriod(): Int = if (dynamicFields?.daysPerPeriod != null) {
        dynamicFields?.daysPerPeriod!!
    } else {
        // Falls back to 31. The JSON side reads the notificationThrottle-prefixed field, like the
        // other throttle settings, while the override side uses the short name.
        jsonData?.notificationThrottleDaysPerPeriod ?: 31
    }

    /**
     * Like every Int accessor here, no range check is applied, so a negative override or JSON
     * value is returned unchanged.
     */
    fun delayAfterFirstBootDays(): Int = if (dynamicFields?.delayAfterFirstBootDays != null) {
        dynamicFields?.delayAfterFirstBootDays!!
    } else {
        jsonData?.delayAfterFirstBootDays ?: 0
    }

    fun deliverOnlyAfterMajorFirmwareVersion(): Boolean = if (dynamicFields?.deliverOnlyAfterMajorFirmwareVersion != null) {
        dynamicFields?.deliverOnlyAfterMajorFirmwareVersion!!
    } else {
        jsonData?.deliverOnlyAfterMajorFirmwareVersion ?: false
    }

    fun deliverSilentAppsAfterFota(): Boolean = if (dynamicFields?.deliverSilentAppsAfterFota != null) {
        dynamicFields?.deliverSilentAppsAfterFota!!
    } else {
        jsonData?.deliverSilentAppsAfterFota ?: false
    }

    fun discoveryBlockedByOptOut(): Boolean = if (dynamicFields?.discoveryBlockedByOptOut != null) {
        dynamicFields?.discoveryBlockedByOptOut!!
    } else {
        jsonData?.discoveryBlockedByOptOut ?: false
    }

    /**
     * Another throttle mapping: the override field discoveryNotificationTypeLimited pairs with the
     * notificationThrottle-prefixed JSON field.
     */
    fun discoveryNotificationTypeLimited(): Boolean = if (dynamicFields?.discoveryNotificationTypeLimited != null) {
        dynamicFields?.discoveryNotificationTypeLimited!!
    } else {
        jsonData?.notificationThrottleDiscoveryNotificationTypeLimited ?: false
    }

    /**
     * A default of 0 cannot be told apart from a configured 0, since callers see only the resolved
     * Int.
     */
    fun downloadRetryInSeconds(): Int = if (dynamicFields?.downloadRetryInSeconds != null) {
        dynamicFields?.downloadRetryInSeconds!!
    } else {
        jsonData?.downloadRetryInSeconds ?: 0
    }

    fun dynamicInstallNotifications(): Boolean = if (dynamicFields?.dynamicInstallNotifications != null) {
        dynamicFields?.dynamicInstallNotifications!!
    } else {
        jsonData?.dynamicInstallNotifications ?: false
    }

    /**
     * Resolved separately from enableWizardFlow below. Enabling one in either layer does not
     * enable the other.
     */
    fun enableMrWizardFlow(): Boolean = if (dynamicFields?.enableMrWizardFlow != null) {
        dynamicFields?.enableMrWizardFlow!!
    } else {
        jsonData?.enableMrWizardFlow ?: false
    }

    fun enableUpdateSuccessReport(): Boolean = if (dynamicFields?.enableUpdateSuccessReport != null) {
        dynamicFields?.enableUpdateSuccessReport!!
    } else {
        jsonData?.enableUpdateSuccessReport ?: false
    }

    fun enableWizardFlow(): Boolean = if (dynamicFields?.enableWizardFlow != null) {
        dynamicFields?.enableWizardFlow!!
    } else {
        jsonData?.enableWizardFlow ?: false
    }

    fun encryptDatabase(): Boolean = if (dynamicFields?.encryptDatabase != null) {
        dynamicFields?.encryptDatabase!!
    } else {
        jsonData?.encryptDatabase ?: false
    }

    /**
     * The method name ends in Type, but both layers store this as encryptionTool. The string is
     * returned unchanged and may be null.
     */
    fun encryptionToolType(): String? = if (dynamicFields?.encryptionTool != null) {
        dynamicFields?.encryptionTool
    } else {
        jsonData?.encryptionTool
    }

    fun extensionNewDeviceOnly(): Boolean = if (dynamicFields?.extensionNewDeviceOnly != null) {
        dynamicFields?.extensionNewDeviceOnly!!
    } else {
        jsonData?.extensionNewDeviceOnly ?: false
    }

    /**
     * The three identifiers here resolve one by one. When only some override fields are set, one
     * value can come from the override and the next from the JSON data.
     */
    fun fcmApiKey(): String? = if (dynamicFields?.fcmApiKey != null) {
        dynamicFields?.fcmApiKey
    } else {
        jsonData?.fcmApiKey
    }

    fun fcmApplicationId(): String? = if (dynamicFields?.fcmApplicationId != null) {
        dynamicFields?.fcmApplicationId
    } else {
        jsonData?.fcmApplicationId
    }

    fun fcmProjectId(): String? = if (dynamicFields?.fcmProjectId != null) {
        dynamicFields?.fcmProjectId
    } else {
        jsonData?.fcmProjectId
    }

    /**
     * A Long setting, so its literal carries an L suffix. The value is returned as stored, with no
     * unit conversion.
     */
    fun fcmTokenRefreshTimer(): Long = if (dynamicFields?.fcmTokenRefreshTimer != null) {
        dynamicFields?.fcmTokenRefreshTimer!!
    } else {
        jsonData?.fcmTokenRefreshTimer ?: 2592000000L
    }

    /**
     * The flag, initial delay and interval for this reminder are resolved separately. The two
     * numbers fall back to 0 even while the flag is on.
     */
    fun firstBootReminderEnabled(): Boolean = if (dynamicFields?.firstBootReminderEnabled != null) {
        dynamicFields?.firstBootReminderEnabled!!
    } else {
        jsonData?.firstBootReminderEnabled ?: false
    }

    fun firstBootReminderInitialDelay(): Int = if (dynamicFields?.firstBootReminderInitialDelay != null) {
        dynamicFields?.firstBootReminderInitialDelay!!
    } else {
        jsonData?.firstBootReminderInitialDelay ?: 0
    }

    fun firstBootReminderInterval(): Int = if (dynamicFields?.firstBootReminderInterval != null) {
        dynamicFields?.firstBootReminderInterval!!
    } else {
        jsonData?.firstBootReminderInterval ?: 0
    }

    fun firstBootWizardEnabled(): Boolean = if (dynamicFields?.firstBootWizardEnabled != null) {
        dynamicFields?.firstBootWizardEnabled!!
    } else {
        jsonData?.firstBootWizardEnabled ?: false
    }

    fun forceImsi(): Boolean = if (dynamicFields?.forceImsi != null) {
        dynamicFields?.forceImsi!!
    } else {
        jsonData?.forceImsi ?: false
    }

    /**
     * Repost settings for each flow come as delay, enabled and limit, each resolved on its own.
     * Overriding only the delay keeps the JSON enabled flag and limit.
     */
    fun fotaReminderRepostDelaySeconds(): Long = if (dynamicFields?.fotaReminderRepostDelaySeconds != null) {
        dynamicFields?.fotaReminderRepostDelaySeconds!!
    } else {
        jsonData?.fotaReminderRepostDelaySeconds ?: 86400L
    }

    fun fotaReminderRepostEnabled(): Boolean = if (dynamicFields?.fotaReminderRepostEnabled != null) {
        dynamicFields?.fotaReminderRepostEnabled!!
    } else {
        jsonData?.fotaReminderRepostEnabled ?: false
    }

    /**
     * Falls back to 1, the same default as every other repost limit in this class.
     */
    fun fotaReminderRepostLimit(): Int = if (dynamicFields?.fotaReminderRepostLimit != null) {
        dynamicFields?.fotaReminderRepostLimit!!
    } else {
        jsonData?.fotaReminderRepostLimit ?: 1
    }

    fun fotaWizardRepostDelaySeconds(): Long = if (dynamicFields?.fotaWizardRepostDelaySeconds != null) {
        dynamicFields?.fotaWizardRepostDelaySeconds!!
    } else {
        jsonData?.fotaWizardRepostDelaySeconds ?: 86400L
    }

    fun fotaWizardRepostEnabled(): Boolean = if (dynamicFields?.fotaWizardRepostEnabled != null) {
        dynamicFields?.fotaWizardRepostEnabled!!
    } else {
        jsonData?.fotaWizardRepostEnabled ?: false
    }

    fun fotaWizardRepostLimit(): Int = if (dynamicFields?.fotaWizardRepostLimit != null) {
        dynamicFields?.fotaWizardRepostLimit!!
    } else {
        jsonData?.fotaWizardRepostLimit ?: 1
    }

    /**
     * The method name ends in Enabled, but both layers store the flag as gcmRegistration.
     */
    fun gcmRegistrationEnabled(): Boolean = if (dynamicFields?.gcmRegistration != null) {
        dynamicFields?.gcmRegistration!!
    } else {
        jsonData?.gcmRegistration ?: false
    }

    fun gcmSenderId(): String? = if (dynamicFields?.gcmSenderId != null) {
        dynamicFields?.gcmSenderId
    } else {
        jsonData?.gcmSenderId
    }

    fun getAppsSilentStartDelayMilliseconds(): Int = if (dynamicFields?.getAppsSilentStartDelayMilliseconds != null) {
        dynamicFields?.getAppsSilentStartDelayMilliseconds!!
    } else {
        jsonData?.getAppsSilentStartDelayMilliseconds ?: 0
    }

    /**
     * Returns the same reference as getData. The annotation marks it for test use but does not
     * block other callers from compiling against it.
     */
    @VisibleForTesting
    fun getConfigJsonData(): IgniteConfigJsonData? = jsonData

    /**
     * Returns the base layer as stored, without overrides applied. Values read from it can
     * therefore differ from the accessors whenever an override field is set.
     */
    fun getData(): IgniteConfigJsonData? = jsonData

    /**
     * JSON-only list, null rather than empty when absent. No override can supply it.
     */
    fun getJwsList(): List<String>? = jsonData?._jwsList

    /**
     * Follows the same JSON-only rule as getJwsList.
     */
    fun getPredefinedMccMnc(): List<String>? = jsonData?._predefinedMccMncArray

    /**
     * Resolved independently of forceImsi above. Neither accessor reads the other's field.
     */
    fun hardImsi(): String? = if (dynamicFields?.hardImsi != null) {
        dynamicFields?.hardImsi
    } else {
        jsonData?.hardImsi
    }

    /**
     * Unlike most numeric settings, which fall back to 0, this one has the non-zero default
     * 2419200.
     */
    fun heartBeatIntervalInSeconds(): Int = if (dynamicFields?.heartBeatIntervalInSeconds != null) {
        dynamicFields?.heartBeatIntervalInSeconds!!
    } else {
        jsonData?.heartBeatIntervalInSeconds ?: 2419200
    }

    /**
     * The method reads its words in a different order from the field: both layers store
     * enableIgniteConstraintBehaviors.
     */
    fun igniteConstraintBehaviorsEnabled(): Boolean = if (dynamicFields?.enableIgniteConstraintBehaviors != null) {
        dynamicFields?.enableIgniteConstraintBehaviors!!
    } else {
        jsonData?.enableIgniteConstraintBehaviors ?: false
    }

    /**
     * Returned as a plain Int, falling back to 1. No mapping or clamping happens here.
     */
    fun ignitePromotionsNotificationImportanceLevel(): Int = if (dynamicFields?.ignitePromotionsNotificationImportanceLevel != null) {
        dynamicFields?.ignitePromotionsNotificationImportanceLevel!!
    } else {
        jsonData?.ignitePromotionsNotificationImportanceLevel ?: 1
    }

    /**
     * Falls back to 1209600, returned without conversion.
     */
    fun imsiSimChangeTimeFrameInSeconds(): Int = if (dynamicFields?.imsiSimChangeTimeFrameInSeconds != null) {
        dynamicFields?.imsiSimChangeTimeFrameInSeconds!!
    } else {
        jsonData?.imsiSimChangeTimeFrameInSeconds ?: 1209600
    }

    fun inLifeNotificationEnabled(): Boolean = if (dynamicFields?.inLifeNotificationEnabled != null) {
        dynamicFields?.inLifeNotificationEnabled!!
    } else {
        jsonData?.inLifeNotificationEnabled ?: false
    }

    /**
     * Falls back to 0 even when inLifeNotificationEnabled resolves to true.
     */
    fun inLifeNotificationInterval(): Int = if (dynamicFields?.inLifeNotificationInterval != null) {
        dynamicFields?.inLifeNotificationInterval!!
    } else {
        jsonData?.inLifeNotificationInterval ?: 0
    }

    fun initialAnalyticsDelaySeconds(): Int = if (dynamicFields?.initialAnalyticsDelaySeconds != null) {
        dynamicFields?.initialAnalyticsDelaySeconds!!
    } else {
        jsonData?.initialAnalyticsDelaySeconds ?: 0
    }

    fun inlifeGetappsThrottle(): Int = if (dynamicFields?.inlifeGetappsThrottle != null) {
        dynamicFields?.inlifeGetappsThrottle!!
    } else {
        jsonData?.inlifeGetappsThrottle ?: 0
    }

    /**
     * JSON-only list. variableInstallWaitEnabled further down is read from both layers, so the
     * flag can be overridden but these wait times cannot.
     */
    fun installWaitTimesSeconds(): List<Int>? = jsonData?._installWaitTimesSeconds

    /**
     * The app-select and notification opt-out flags for the interval wizard are resolved
     * separately, and both fall back to false.
     */
    fun intervalWizardAppSelectOptOutEnabled(): Boolean = if (dynamicFields?.intervalWizardAppSelectOptOutEnabled != null) {
        dynamicFields?.intervalWizardAppSelectOptOutEnabled!!
    } else {
        jsonData?.intervalWizardAppSelectOptOutEnabled ?: false
    }

    fun intervalWizardNotificationOptOutEnabled(): Boolean = if (dynamicFields?.intervalWizardNotificationOptOutEnabled != null) {
        dynamicFields?.intervalWizardNotificationOptOutEnabled!!
    } else {
        jsonData?.intervalWizardNotificationOptOutEnabled ?: false
    }

    fun intervalWizardRepostDelaySeconds(): Long = if (dynamicFields?.intervalWizardRepostDelaySeconds != null) {
        dynamicFields?.intervalWizardRepostDelaySeconds!!
    } else {
        jsonData?.intervalWizardRepostDelaySeconds ?: 86400L
    }

    fun intervalWizardRepostEnabled(): Boolean = if (dynamicFields?.intervalWizardRepostEnabled != null) {
        dynamicFields?.intervalWizardRepostEnabled!!
    } else {
        jsonData?.intervalWizardRepostEnabled ?: false
    }

    fun intervalWizardRepostLimit(): Int = if (dynamicFields?.intervalWizardRepostLimit != null) {
        dynamicFields?.intervalWizardRepostLimit!!
    } else {
        jsonData?.intervalWizardRepostLimit ?: 1
    }

    fun isAppListRemoteConfigurable(): Boolean = if (dynamicFields?.isAppListRemoteConfigurable != null) {
        dynamicFields?.isAppListRemoteConfigurable!!
    } else {
        jsonData?.isAppListRemoteConfigurable ?: false
    }

    fun isAutoenablePrintPlugin(): Boolean = if (dynamicFields?.isAutoenablePrintPlugin != null) {
        dynamicFields?.isAutoenablePrintPlugin!!
    } else {
        jsonData?.isAutoenablePrintPlugin ?: false
    }

    fun isDebug(): Boolean = if (dynamicFields?.isDebug != null) {
        dynamicFields?.isDebug!!
    } else {
        jsonData?.isDebug ?: false
    }

    /**
     * Reads neither configuration layer. It is true only when the app's package name contains the
     * fixed lowercase substring, matched case-sensitively anywhere in the name, so it works before
     * any JSON data is loaded.
     */
    fun isDeutscheTelekom(context: Context): Boolean {
        return context.packageName.contains("deutschetelekom")
    }

    fun isDualSimWhiteList(): Boolean = if (dynamicFields?.isDualSimWhiteList != null) {
        dynamicFields?.isDualSimWhiteList!!
    } else {
        jsonData?.isDualSimWhiteList ?: false
    }

    /**
     * Both layers store this as installButtonAppCounterEnabled, without the is prefix the method
     * uses.
     */
    fun isInstallButtonAppCounterEnabled(): Boolean = if (dynamicFields?.installButtonAppCounterEnabled != null) {
        dynamicFields?.installButtonAppCounterEnabled!!
    } else {
        jsonData?.installButtonAppCounterEnabled ?: false
    }

    /**
     * Resolved separately from extensionNewDeviceOnly above, so the two can disagree.
     */
    fun isNewDeviceOnly(): Boolean = if (dynamicFields?.isNewDeviceOnly != null) {
        dynamicFields?.isNewDeviceOnly!!
    } else {
        jsonData?.isNewDeviceOnly ?: false
    }

    fun isSdkMode(): Boolean = if (dynamicFields?.isSdkMode != null) {
        dynamicFields?.isSdkMode!!
    } else {
        jsonData?.isSdkMode ?: false
    }

    fun isSilentIgniteEnabled(): Boolean = if (dynamicFields?.isSilentIgniteEnabled != null) {
        dynamicFields?.isSilentIgniteEnabled!!
    } else {
        jsonData?.isSilentIgniteEnabled ?: false
    }

    /**
     * Both layers store this flag as vzwAPNCheck. The method name is the only other name it has
     * here.
     */
    fun isUsingVerizonApn(): Boolean = if (dynamicFields?.vzwAPNCheck != null) {
        dynamicFields?.vzwAPNCheck!!
    } else {
        jsonData?.vzwAPNCheck ?: false
    }

    /**
     * Falls back to true, so with no data loaded this reports true.
     */
    fun isWhiteListFakeWhiteList(): Boolean = if (dynamicFields?.isWhiteListFakeWhiteList != null) {
        dynamicFields?.isWhiteListFakeWhiteList!!
    } else {
        jsonData?.isWhiteListFakeWhiteList ?: true
    }

    fun legacyGetAppsDebugEnabled(): Boolean = if (dynamicFields?.legacyGetAppsDebugEnabled != null) {
        dynamicFields?.legacyGetAppsDebugEnabled!!
    } else {
        jsonData?.legacyGetAppsDebugEnabled ?: false
    }

    fun lteOnly(): Boolean = if (dynamicFields?.lteOnly != null) {
        dynamicFields?.lteOnly!!
    } else {
        jsonData?.lteOnly ?: false
    }

    fun maxDownloadTimeInSeconds(): Int = if (dynamicFields?.maxDownloadTimeInSeconds != null) {
        dynamicFields?.maxDownloadTimeInSeconds!!
    } else {
        jsonData?.maxDownloadTimeInSeconds ?: 0
    }

    /**
     * A string setting with no default, null when neither layer sets it.
     */
    fun mbaAppInfoBaseUrl(): String? = if (dynamicFields?.mbaAppInfoBaseUrl != null) {
        dynamicFields?.mbaAppInfoBaseUrl
    } else {
        jsonData?.mbaAppInfoBaseUrl
    }

    fun mbaFlowList(): Boolean = if (dynamicFields?.mbaFlowList != null) {
        dynamicFields?.mbaFlowList!!
    } else {
        jsonData?.mbaFlowList ?: false
    }

    /**
     * Falls back to 14400, while most other Int delays fall back to 0.
     */
    fun mbaNotificationDelaySeconds(): Int = if (dynamicFields?.mbaNotificationDelaySeconds != null) {
        dynamicFields?.mbaNotificationDelaySeconds!!
    } else {
        jsonData?.mbaNotificationDelaySeconds ?: 14400
    }

    fun mbaNotificationEnabled(): Boolean = if (dynamicFields?.mbaNotificationEnabled != null) {
        dynamicFields?.mbaNotificationEnabled!!
    } else {
        jsonData?.mbaNotificationEnabled ?: false
    }

    /**
     * JSON-only Boolean with a false default. Unlike its neighbours, it ignores the override
     * entity entirely.
     */
    fun mdnConstraint(): Boolean = jsonData?.mdnConstraint ?: false

    fun mrNotificationWizardRepostDelaySeconds(): Long = if (dynamicFields?.mrNotificationWizardRepostDelaySeconds != null) {
        dynamicFields?.mrNotificationWizardRepostDelaySeconds!!
    } else {
        jsonData?.mrNotificationWizardRepostDelaySeconds ?: 86400L
    }

    fun mrNotificationWizardRepostEnabled(): Boolean = if (dynamicFields?.mrNotificationWizardRepostEnabled != null) {
        dynamicFields?.mrNotificationWizardRepostEnabled!!
    } else {
        jsonData?.mrNotificationWizardRepostEnabled ?: false
    }

    fun mrNotificationWizardRepostLimit(): Int = if (dynamicFields?.mrNotificationWizardRepostLimit != null) {
        dynamicFields?.mrNotificationWizardRepostLimit!!
    } else {
        jsonData?.mrNotificationWizardRepostLimit ?: 1
    }

    fun mrReminderWizardRepostDelaySeconds(): Long = if (dynamicFields?.mrReminderWizardRepostDelaySeconds != null) {
        dynamicFields?.mrReminderWizardRepostDelaySeconds!!
    } else {
        jsonData?.mrReminderWizardRepostDelaySeconds ?: 86400L
    }

    fun mrReminderWizardRepostEnabled(): Boolean = if (dynamicFields?.mrReminderWizardRepostEnabled != null) {
        dynamicFields?.mrReminderWizardRepostEnabled!!
    } else {
        jsonData?.mrReminderWizardRepostEnabled ?: false
    }

    fun mrReminderWizardRepostLimit(): Int = if (dynamicFields?.mrReminderWizardRepostLimit != null) {
        dynamicFields?.mrReminderWizardRepostLimit!!
    } else {
        jsonData?.mrReminderWizardRepostLimit ?: 1
    }

    fun mrStateProcessingEnabled(): Boolean = if (dynamicFields?.mrStateProcessingEnabled != null) {
        dynamicFields?.mrStateProcessingEnabled!!
    } else {
        jsonData?.mrStateProcessingEnabled ?: false
    }

    fun mrWizardFlowType(): String? = if (dynamicFields?.mrWizardFlowType != null) {
        dynamicFields?.mrWizardFlowType
    } else {
        jsonData?.mrWizardFlowType
    }

    fun mrWizardOnlyAfterMajorVersion(): Boolean = if (dynamicFields?.mrWizardOnlyAfterMajorVersion != null) {
        dynamicFields?.mrWizardOnlyAfterMajorVersion!!
    } else {
        jsonData?.mrWizardOnlyAfterMajorVersion ?: false
    }

    /**
     * Falls back to 3600, while wizardReminderInitialDelaySeconds near the end of the class falls
     * back to 0.
     */
    fun mrWizardReminderInitialDelaySeconds(): Int = if (dynamicFields?.mrWizardReminderInitialDelaySeconds != null) {
        dynamicFields?.mrWizardReminderInitialDelaySeconds!!
    } else {
        jsonData?.mrWizardReminderInitialDelaySeconds ?: 3600
    }

    fun mrWizardReminderNotification(): Boolean = if (dynamicFields?.mrWizardReminderNotification != null) {
        dynamicFields?.mrWizardReminderNotification!!
    } else {
        jsonData?.mrWizardReminderNotification ?: false
    }

    /**
     * The retry count falls back to 0 while its interval below falls back to 86400, so with
     * nothing configured the interval has a value but the count is zero.
     */
    fun mrWizardReminderRetry(): Int = if (dynamicFields?.mrWizardReminderRetry != null) {
        dynamicFields?.mrWizardReminderRetry!!
    } else {
        jsonData?.mrWizardReminderRetry ?: 0
    }

    fun mrWizardReminderRetryIntervalSeconds(): Int = if (dynamicFields?.mrWizardReminderRetryIntervalSeconds != null) {
        dynamicFields?.mrWizardReminderRetryIntervalSeconds!!
    } else {
        jsonData?.mrWizardReminderRetryIntervalSeconds ?: 86400
    }

    /**
     * JSON-only as well. No override field is read for it.
     */
    fun notificationCustomViewForAllEnabled(): Boolean = jsonData?.notificationCustomViewForAllEnabled ?: false

    /**
     * Falls back to 3600, while notificationWizardDelaySeconds below falls back to 0.
     */
    fun notificationMrWizardDelaySeconds(): Int = if (dynamicFields?.notificationMrWizardDelaySeconds != null) {
        dynamicFields?.notificationMrWizardDelaySeconds!!
    } else {
        jsonData?.notificationMrWizardDelaySeconds ?: 3600
    }

    /**
     * Falls back to 30. showNotificationPermissionPrompt further down is the matching flag and is
     * resolved separately.
     */
    fun notificationPermissionPromptInterval(): Int = if (dynamicFields?.notificationPermissionPromptInterval != null) {
        dynamicFields?.notificationPermissionPromptInterval!!
    } else {
        jsonData?.notificationPermissionPromptInterval ?: 30
    }

    fun notificationWizardDelaySeconds(): Int = if (dynamicFields?.notificationWizardDelaySeconds != null) {
        dynamicFields?.notificationWizardDelaySeconds!!
    } else {
        jsonData?.notificationWizardDelaySeconds ?: 0
    }

    /**
     * JSON-only, even though the notification-wizard repost settings just below accept overrides.
     */
    fun notificationWizardOptOutEnabled(): Boolean = jsonData?.notificationWizardOptOutEnabled ?: false

    fun notificationWizardRepostDelaySeconds(): Long = if (dynamicFields?.notificationWizardRepostDelaySeconds != null) {
        dynamicFields?.notificationWizardRepostDelaySeconds!!
    } else {
        jsonData?.notificationWizardRepostDelaySeconds ?: 86400L
    }

    fun notificationWizardRepostEnabled(): Boolean = if (dynamicFields?.notificationWizardRepostEnabled != null) {
        dynamicFields?.notificationWizardRepostEnabled!!
    } else {
        jsonData?.notificationWizardRepostEnabled ?: false
    }

    fun notificationWizardRepostLimit(): Int = if (dynamicFields?.notificationWizardRepostLimit != null) {
        dynamicFields?.notificationWizardRepostLimit!!
    } else {
        jsonData?.notificationWizardRepostLimit ?: 1
    }

    /**
     * Resolved separately from odfeEnabledAndEnrollUser below, so one can be true while the other
     * is false.
     */
    fun odfeEnabled(): Boolean = if (dynamicFields?.odfeEnabled != null) {
        dynamicFields?.odfeEnabled!!
    } else {
        jsonData?.odfeEnabled ?: false
    }

    fun odfeEnabledAndEnrollUser(): Boolean = if (dynamicFields?.odfeEnabledAndEnrollUser != null) {
        dynamicFields?.odfeEnabledAndEnrollUser!!
    } else {
        jsonData?.odfeEnabledAndEnrollUser ?: false
    }

    /**
     * This and the initial notification delay below both fall back to 86400L but are read from
     * different fields.
     */
    fun odfeInitialDelaySeconds(): Long = if (dynamicFields?.odfeInitialDelaySeconds != null) {
        dynamicFields?.odfeInitialDelaySeconds!!
    } else {
        jsonData?.odfeInitialDelaySeconds ?: 86400L
    }

    fun odfeInitialNotificationDelaySeconds(): Long = if (dynamicFields?.odfeInitialNotificationDelaySeconds != null) {
        dynamicFields?.odfeInitialNotificationDelaySeconds!!
    } else {
        jsonData?.odfeInitialNotificationDelaySeconds ?: 86400L
    }

    /**
     * A string setting with no default, null when unset in both layers.
     */
    fun odfeLaunchTriggerPoint(): String? = if (dynamicFields?.odfeLaunchTriggerPoint != null) {
        dynamicFields?.odfeLaunchTriggerPoint
    } else {
        jsonData?.odfeLaunchTriggerPoint
    }

    fun odfeOnlyAfterMajorFirmwareVersion(): Boolean = if (dynamicFields?.odfeOnlyAfterMajorFirmwareVersion != null) {
        dynamicFields?.odfeOnlyAfterMajorFirmwareVersion!!
    } else {
        jsonData?.odfeOnlyAfterMajorFirmwareVersion ?: false
    }

    fun odfeOptOutDialogShowForeverOption(): Boolean = if (dynamicFields?.odfeOptOutDialogShowForeverOption != null) {
        dynamicFields?.odfeOptOutDialogShowForeverOption!!
    } else {
        jsonData?.odfeOptOutDialogShowForeverOption ?: false
    }

    /**
     * A Long day count falling back to 30L. The optInFota counterpart further down is an Int
     * falling back to 30, so callers handle different types.
     */
    fun odfePreventMultipleDynamicDeliveryWithinDays(): Long = if (dynamicFields?.odfePreventMultipleDynamicDeliveryWithinDays != null) {
        dynamicFields?.odfePreventMultipleDynamicDeliveryWithinDays!!
    } else {
        jsonData?.odfePreventMultipleDynamicDeliveryWithinDays ?: 30L
    }

    fun odfeReminderInitialDelaySeconds(): Long = if (dynamicFields?.odfeReminderInitialDelaySeconds != null) {
        dynamicFields?.odfeReminderInitialDelaySeconds!!
    } else {
        jsonData?.odfeReminderInitialDelaySeconds ?: 86400L
    }

    fun odfeReminderNotification(): Boolean = if (dynamicFields?.odfeReminderNotification != null) {
        dynamicFields?.odfeReminderNotification!!
    } else {
        jsonData?.odfeReminderNotification ?: false
    }

    fun odfeReminderNotificationPinned(): Boolean = if (dynamicFields?.odfeReminderNotificationPinned != null) {
        dynamicFields?.odfeReminderNotificationPinned!!
    } else {
        jsonData?.odfeReminderNotificationPinned ?: false
    }

    fun odfeReminderRepostDelaySeconds(): Long = if (dynamicFields?.odfeReminderRepostDelaySeconds != null) {
        dynamicFields?.odfeReminderRepostDelaySeconds!!
    } else {
        jsonData?.odfeReminderRepostDelaySeconds ?: 86400L
    }

    fun odfeReminderRepostEnabled(): Boolean = if (dynamicFields?.odfeReminderRepostEnabled != null) {
        dynamicFields?.odfeReminderRepostEnabled!!
    } else {
        jsonData?.odfeReminderRepostEnabled ?: false
    }

    fun odfeReminderRepostLimit(): Int = if (dynamicFields?.odfeReminderRepostLimit != null) {
        dynamicFields?.odfeReminderRepostLimit!!
    } else {
        jsonData?.odfeReminderRepostLimit ?: 1
    }

    /**
     * An Int retry count falling back to 0, next to a Long retry interval.
     */
    fun odfeReminderRetryCount(): Int = if (dynamicFields?.odfeReminderRetryCount != null) {
        dynamicFields?.odfeReminderRetryCount!!
    } else {
        jsonData?.odfeReminderRetryCount ?: 0
    }

    fun odfeReminderRetryIntervalSeconds(): Long = if (dynamicFields?.odfeReminderRetryIntervalSeconds != null) {
        dynamicFields?.odfeReminderRetryIntervalSeconds!!
    } else {
        jsonData?.odfeReminderRetryIntervalSeconds ?: 86400L
    }

    /**
     * Falls back to 1000L, the same default as odfeSubscriptionTimeIntervalDays.
     */
    fun odfeRetargetTimeIntervalDays(): Long = if (dynamicFields?.odfeRetargetTimeIntervalDays != null) {
        dynamicFields?.odfeRetargetTimeIntervalDays!!
    } else {
        jsonData?.odfeRetargetTimeIntervalDays ?: 1000L
    }

    fun odfeRetargetingEnabled(): Boolean = if (dynamicFields?.odfeRetargetingEnabled != null) {
        dynamicFields?.odfeRetargetingEnabled!!
    } else {
        jsonData?.odfeRetargetingEnabled ?: false
    }

    fun odfeSubscriptionTimeIntervalDays(): Long = if (dynamicFields?.odfeSubscriptionTimeIntervalDays != null) {
        dynamicFields?.odfeSubscriptionTimeIntervalDays!!
    } else {
        jsonData?.odfeSubscriptionTimeIntervalDays ?: 1000L
    }

    fun odfeWebview(): String? = if (dynamicFields?.odfeWebview != null) {
        dynamicFields?.odfeWebview
    } else {
        jsonData?.odfeWebview
    }

    fun odfeWizardNotificationPinned(): Boolean = if (dynamicFields?.odfeWizardNotificationPinned != null) {
        dynamicFields?.odfeWizardNotificationPinned!!
    } else {
        jsonData?.odfeWizardNotificationPinned ?: false
    }

    fun odfeWizardRepostDelaySeconds(): Long = if (dynamicFields?.odfeWizardRepostDelaySeconds != null) {
        dynamicFields?.odfeWizardRepostDelaySeconds!!
    } else {
        jsonData?.odfeWizardRepostDelaySeconds ?: 86400L
    }

    fun odfeWizardRepostEnabled(): Boolean = if (dynamicFields?.odfeWizardRepostEnabled != null) {
        dynamicFields?.odfeWizardRepostEnabled!!
    } else {
        jsonData?.odfeWizardRepostEnabled ?: false
    }

    fun odfeWizardRepostLimit(): Int = if (dynamicFields?.odfeWizardRepostLimit != null) {
        dynamicFields?.odfeWizardRepostLimit!!
    } else {
        jsonData?.odfeWizardRepostLimit ?: 1
    }

    /**
     * These timing settings all fall back to 0 when neither layer sets them.
     */
    fun oemIdMaxChannelWaitTimeMilliseconds(): Int = if (dynamicFields?.oemIdMaxChannelWaitTimeMilliseconds != null) {
        dynamicFields?.oemIdMaxChannelWaitTimeMilliseconds!!
    } else {
        jsonData?.oemIdMaxChannelWaitTimeMilliseconds ?: 0
    }

    fun oemIdReadTimeEnabled(): Boolean = if (dynamicFields?.oemIdReadTimeEnabled != null) {
        dynamicFields?.oemIdReadTimeEnabled!!
    } else {
        jsonData?.oemIdReadTimeEnabled ?: false
    }

    fun oemIdReadTimeMilliseconds(): Int = if (dynamicFields?.oemIdReadTimeMilliseconds != null) {
        dynamicFields?.oemIdReadTimeMilliseconds!!
    } else {
        jsonData?.oemIdReadTimeMilliseconds ?: 0
    }

    /**
     * A single string, resolved from both layers. The related list from getPredefinedMccMnc is
     * JSON-only.
     */
    fun oemMccMnc(): String? = if (dynamicFields?.oemMccMnc != null) {
        dynamicFields?.oemMccMnc
    } else {
        jsonData?.oemMccMnc
    }

    fun oobeLauncherDelayMilliSeconds(): Int = if (dynamicFields?.oobeLauncherDelayMilliSeconds != null) {
        dynamicFields?.oobeLauncherDelayMilliSeconds!!
    } else {
        jsonData?.oobeLauncherDelayMilliSeconds ?: 0
    }

    /**
     * Resolved separately from optInFotaEnabled below.
     */
    fun optInEnabled(): Boolean = if (dynamicFields?.optInEnabled != null) {
        dynamicFields?.optInEnabled!!
    } else {
        jsonData?.optInEnabled ?: false
    }

    fun optInFotaEnabled(): Boolean = if (dynamicFields?.optInFotaEnabled != null) {
        dynamicFields?.optInFotaEnabled!!
    } else {
        jsonData?.optInFotaEnabled ?: false
    }

    fun optInFotaFullScreenLaunch(): Boolean = if (dynamicFields?.optInFotaFullScreenLaunch != null) {
        dynamicFields?.optInFotaFullScreenLaunch!!
    } else {
        jsonData?.optInFotaFullScreenLaunch ?: false
    }

    /**
     * The method name contains Launch twice, while both layers use
     * optInFotaFullScreenLaunchWindowSeconds. Falls back to 30L.
     */
    fun optInFotaLaunchFullScreenLaunchWindowSeconds(): Long = if (dynamicFields?.optInFotaFullScreenLaunchWindowSeconds != null) {
        dynamicFields?.optInFotaFullScreenLaunchWindowSeconds!!
    } else {
        jsonData?.optInFotaFullScreenLaunchWindowSeconds ?: 30L
    }

    /**
     * Falls back to true, unlike odfeOnlyAfterMajorFirmwareVersion, which falls back to false.
     */
    fun optInFotaOnlyAfterMajorFirmwareVersion(): Boolean = if (dynamicFields?.optInFotaOnlyAfterMajorFirmwareVersion != null) {
        dynamicFields?.optInFotaOnlyAfterMajorFirmwareVersion!!
    } else {
        jsonData?.optInFotaOnlyAfterMajorFirmwareVersion ?: true
    }

    fun optInFotaOptOutDialogShowForeverOption(): Boolean = if (dynamicFields?.optInFotaOptOutDialogShowForeverOption != null) {
        dynamicFields?.optInFotaOptOutDialogShowForeverOption!!
    } else {
        jsonData?.optInFotaOptOutDialogShowForeverOption ?: false
    }

    /**
     * Int day counts falling back to 30, here and in the wizard variant below.
     */
    fun optInFotaPreventMultipleDynamicDeliveryWithinDays(): Int = if (dynamicFields?.optInFotaPreventMultipleDynamicDeliveryWithinDays != null) {
        dynamicFields?.optInFotaPreventMultipleDynamicDeliveryWithinDays!!
    } else {
        jsonData?.optInFotaPreventMultipleDynamicDeliveryWithinDays ?: 30
    }

    fun optInFotaPreventMultipleWizardDeliveryWithinDays(): Int = if (dynamicFields?.optInFotaPreventMultipleWizardDeliveryWithinDays != null) {
        dynamicFields?.optInFotaPreventMultipleWizardDeliveryWithinDays!!
    } else {
        jsonData?.optInFotaPreventMultipleWizardDeliveryWithinDays ?: 30
    }

    fun optInFotaReminderInitialDelaySeconds(): Long = if (dynamicFields?.optInFotaReminderInitialDelaySeconds != null) {
        dynamicFields?.optInFotaReminderInitialDelaySeconds!!
    } else {
        jsonData?.optInFotaReminderInitialDelaySeconds ?: 86400L
    }

    fun optInFotaReminderNotification(): Boolean = if (dynamicFields?.optInFotaReminderNotification != null) {
        dynamicFields?.optInFotaReminderNotification!!
    } else {
        jsonData?.optInFotaReminderNotification ?: false
    }

    fun optInFotaReminderNotificationPinned(): Boolean = if (dynamicFields?.optInFotaReminderNotificationPinned != null) {
        dynamicFields?.optInFotaReminderNotificationPinned!!
    } else {
        jsonData?.optInFotaReminderNotificationPinned ?: false
    }

    /**
     * A retry count typed as Long, while odfeReminderRetryCount and the wizard retry counts are
     * Int.
     */
    fun optInFotaReminderRetryCount(): Long = if (dynamicFields?.optInFotaReminderRetryCount != null) {
        dynamicFields?.optInFotaReminderRetryCount!!
    } else {
        jsonData?.optInFotaReminderRetryCount ?: 0L
    }

    fun optInFotaReminderRetryIntervalSeconds(): Long = if (dynamicFields?.optInFotaReminderRetryIntervalSeconds != null) {
        dynamicFields?.optInFotaReminderRetryIntervalSeconds!!
    } else {
        jsonData?.optInFotaReminderRetryIntervalSeconds ?: 86400L
    }

    fun optInFotaWebview(): String? = if (dynamicFields?.optInFotaWebview != null) {
        dynamicFields?.optInFotaWebview
    } else {
        jsonData?.optInFotaWebview
    }

    fun optInFotaWizardNotificationPinned(): Boolean = if (dynamicFields?.optInFotaWizardNotificationPinned != null) {
        dynamicFields?.optInFotaWizardNotificationPinned!!
    } else {
        jsonData?.optInFotaWizardNotificationPinned ?: false
    }

    /**
     * Resolved separately from suppressGmbaForAppUpdates further down. Neither accessor reads the
     * other.
     */
    fun overrideGMBA(): Boolean = if (dynamicFields?.overrideGMBA != null) {
        dynamicFields?.overrideGMBA!!
    } else {
        jsonData?.overrideGMBA ?: false
    }

    fun packageTransferDelaySeconds(): Long = if (dynamicFields?.packageTransferDelaySeconds != null) {
        dynamicFields?.packageTransferDelaySeconds!!
    } else {
        // Falls back to 172800L.
        jsonData?.packageTransferDelaySeconds ?: 172800L
    }

    fun packageTransferEnabled(): Boolean = if (dynamicFields?.packageTransferEnabled != null) {
        dynamicFields?.packageTransferEnabled!!
    } else {
        jsonData?.packageTransferEnabled ?: false
    }

    fun parentalControlEnabled(): Boolean = if (dynamicFields?.parentalControlEnabled != null) {
        dynamicFields?.parentalControlEnabled!!
    } else {
        jsonData?.parentalControlEnabled ?: false
    }

    /**
     * Pinning is on by default: this and the two pin settings after it fall back to true.
     */
    fun pinIntervalWizardNotification(): Boolean = if (dynamicFields?.pinIntervalWizardNotification != null) {
        dynamicFields?.pinIntervalWizardNotification!!
    } else {
        jsonData?.pinIntervalWizardNotification ?: true
    }

    fun pinNotificationWizardNotification(): Boolean = if (dynamicFields?.pinNotificationWizardNotification != null) {
        dynamicFields?.pinNotificationWizardNotification!!
    } else {
        jsonData?.pinNotificationWizardNotification ?: true
    }

    fun pinReminderNotifications(): Boolean = if (dynamicFields?.pinReminderNotifications != null) {
        dynamicFields?.pinReminderNotifications!!
    } else {
        jsonData?.pinReminderNotifications ?: true
    }

    fun preVerifySti(): Boolean = if (dynamicFields?.preVerifySti != null) {
        dynamicFields?.preVerifySti!!
    } else {
        jsonData?.preVerifySti ?: false
    }

    fun preventMultipleSilentMrDeliveryWithinDays(): Int = if (dynamicFields?.preventMultipleSilentMrDeliveryWithinDays != null) {
        dynamicFields?.preventMultipleSilentMrDeliveryWithinDays!!
    } else {
        jsonData?.preventMultipleSilentMrDeliveryWithinDays ?: 30
    }

    fun preventMultipleWizardMrDeliveryWithinDays(): Int = if (dynamicFields?.preventMultipleWizardMrDeliveryWithinDays != null) {
        dynamicFields?.preventMultipleWizardMrDeliveryWithinDays!!
    } else {
        // Falls back to 180, while the silent counterpart above falls back to 30.
        jsonData?.preventMultipleWizardMrDeliveryWithinDays ?: 180
    }

    /**
     * The override field pushNotificationTypeLimited pairs with the notificationThrottle-prefixed
     * JSON field.
     */
    fun pushNotificationTypeLimited(): Boolean = if (dynamicFields?.pushNotificationTypeLimited != null) {
        dynamicFields?.pushNotificationTypeLimited!!
    } else {
        jsonData?.notificationThrottlePushNotificationTypeLimited ?: false
    }

    fun reminderWizardRepostDelaySeconds(): Long = if (dynamicFields?.reminderWizardRepostDelaySeconds != null) {
        dynamicFields?.reminderWizardRepostDelaySeconds!!
    } else {
        jsonData?.reminderWizardRepostDelaySeconds ?: 86400L
    }

    fun reminderWizardRepostEnabled(): Boolean = if (dynamicFields?.reminderWizardRepostEnabled != null) {
        dynamicFields?.reminderWizardRepostEnabled!!
    } else {
        jsonData?.reminderWizardRepostEnabled ?: false
    }

    fun reminderWizardRepostLimit(): Int = if (dynamicFields?.reminderWizardRepostLimit != null) {
        dynamicFields?.reminderWizardRepostLimit!!
    } else {
        jsonData?.reminderWizardRepostLimit ?: 1
    }

    /**
     * Swaps in new JSON data, then calls every registered listener. The assignment comes first so
     * that listeners reading settings inside onIgniteConfigChanged already see the new values. The
     * override entity is left as it was, so any non-null override still wins after the swap.
     */
    @DefaultVisibility
    fun replaceBase(data: IgniteConfigJsonData) {
        jsonData = data

        // The logged size counts every stored entry, including any whose get() returns null and is
        // skipped below.
        Logger.d("$logTag callbacks size = ${getCallbacks().size}")
        // Listeners run synchronously on the calling thread, one after another, in the order
        // getCallbacks returns them. An exception thrown by one ends the loop, and later listeners
        // are not called.
        getCallbacks().forEach {
            Logger.d("$logTag callbacks name = ${it.get()?.toString()}")
            // The safe call skips entries whose get() yields null, so an empty entry raises no
            // error.
            it.get()?.onIgniteConfigChanged()
        }
    }

    /**
     * Falls back to true, unlike allMobileNetworksAllowed near the top.
     */
    fun restrictedNetworkAllowed(): Boolean = if (dynamicFields?.restrictedNetworkAllowed != null) {
        dynamicFields?.restrictedNetworkAllowed!!
    } else {
        jsonData?.restrictedNetworkAllowed ?: true
    }

    fun seeAllSimsOnStartup(): Boolean = if (dynamicFields?.seeAllSimsOnStartup != null) {
        dynamicFields?.seeAllSimsOnStartup!!
    } else {
        jsonData?.seeAllSimsOnStartup ?: false
    }

    /**
     * Falls back to 5, while the two service-layer retry limits below fall back to 0.
     */
    fun selfUpdateViaApplicationManagerRetryCount(): Int = if (dynamicFields?.selfUpdateViaApplicationManagerRetryCount != null) {
        dynamicFields?.selfUpdateViaApplicationManagerRetryCount!!
    } else {
        jsonData?.selfUpdateViaApplicationManagerRetryCount ?: 5
    }

    fun serviceLayerMaxDownloadRetries(): Int = if (dynamicFields?.serviceLayerMaxDownloadRetries != null) {
        dynamicFields?.serviceLayerMaxDownloadRetries!!
    } else {
        jsonData?.serviceLayerMaxDownloadRetries ?: 0
    }

    fun serviceLayerMaxInstallRetries(): Int = if (dynamicFields?.serviceLayerMaxInstallRetries != null) {
        dynamicFields?.serviceLayerMaxInstallRetries!!
    } else {
        jsonData?.serviceLayerMaxInstallRetries ?: 0
    }

    /**
     * Assigns the base layer without calling listeners, unlike replaceBase. It also accepts null,
     * after which every accessor falls back to the override or the literal default.
     */
    fun setData(jsonData: IgniteConfigJsonData?) {
        this.jsonData = jsonData
    }

    /**
     * Only reads, despite the set prefix: override progressNotificationPriority first, then JSON,
     * then the lowercased literal. Example: neither layer set gives the string standard. A
     * non-null override is returned as is.
     */
    fun setNotificationPriority(): String? = if (dynamicFields?.progressNotificationPriority != null) {
        dynamicFields?.progressNotificationPriority
    } else {
        // Only the literal is lowercased. A JSON value keeps the case it was stored with.
        jsonData?.progressNotificationPriority ?: "STANDARD".lowercase()
    }

    /**
     * The AER and wizard constraint flags are resolved separately, and both fall back to false.
     */
    fun shouldConstrainBackgroundTasksForAer(): Boolean = if (dynamicFields?.shouldConstrainBackgroundTasksForAer != null) {
        dynamicFields?.shouldConstrainBackgroundTasksForAer!!
    } else {
        jsonData?.shouldConstrainBackgroundTasksForAer ?: false
    }

    fun shouldConstrainBackgroundTasksForWizard(): Boolean = if (dynamicFields?.shouldConstrainBackgroundTasksForWizard != null) {
        dynamicFields?.shouldConstrainBackgroundTasksForWizard!!
    } else {
        jsonData?.shouldConstrainBackgroundTasksForWizard ?: false
    }

    /**
     * Falls back to true, so only a stored false makes this return false: an override of false, or
     * an unset override with JSON false.
     */
    fun shouldDeIdentifyPii(): Boolean = if (dynamicFields?.deIdentifyPii != null) {
        dynamicFields?.deIdentifyPii!!
    } else {
        jsonData?.deIdentifyPii ?: true
    }

    /**
     * This and shouldMaskPii below fall back to false, unlike the de-identify flag above, which
     * falls back to true.
     */
    fun shouldMaskIp(): Boolean = if (dynamicFields?.maskIp != null) {
        dynamicFields?.maskIp!!
    } else {
        jsonData?.maskIp ?: false
    }

    fun shouldMaskPii(): Boolean = if (dynamicFields?.maskPii != null) {
        dynamicFields?.maskPii!!
    } else {
        jsonData?.maskPii ?: false
    }

    fun shouldRetryPrerequisitesCheckerOnError(): Boolean = if (dynamicFields?.shouldRetryPrerequisitesCheckerOnError != null) {
        dynamicFields?.shouldRetryPrerequisitesCheckerOnError!!
    } else {
        jsonData?.shouldRetryPrerequisitesCheckerOnError ?: false
    }

    fun shouldSupportAppSelect(): Boolean = if (dynamicFields?.shouldSupportAppSelect != null) {
        dynamicFields?.shouldSupportAppSelect!!
    } else {
        jsonData?.shouldSupportAppSelect ?: false
    }

    fun showCcpaComplianceNotification(): Boolean = if (dynamicFields?.showCcpaComplianceNotification != null) {
        dynamicFields?.showCcpaComplianceNotification!!
    } else {
        jsonData?.showCcpaComplianceNotification ?: false
    }

    fun showFolderCcpaNotification(): Boolean = if (dynamicFields?.showFolderCcpaNotification != null) {
        dynamicFields?.showFolderCcpaNotification!!
    } else {
        jsonData?.showFolderCcpaNotification ?: false
    }

    fun showHardPreinstall(): Boolean = if (dynamicFields?.showHardPreinstall != null) {
        dynamicFields?.showHardPreinstall!!
    } else {
        jsonData?.showHardPreinstall ?: false
    }

    fun showNotificationPermissionPrompt(): Boolean = if (dynamicFields?.showNotificationPermissionPrompt != null) {
        dynamicFields?.showNotificationPermissionPrompt!!
    } else {
        jsonData?.showNotificationPermissionPrompt ?: false
    }

    fun showOptOutNotification(): Boolean = if (dynamicFields?.showOptOutNotification != null) {
        dynamicFields?.showOptOutNotification!!
    } else {
        jsonData?.showOptOutNotification ?: false
    }

    fun showProgressNotifications(): Boolean = if (dynamicFields?.showProgressNotifications != null) {
        dynamicFields?.showProgressNotifications!!
    } else {
        jsonData?.showProgressNotifications ?: false
    }

    /**
     * The only Boolean accessor with a nullable result. No default is applied, so null means
     * neither layer set it, and callers choose their own fallback.
     */
    fun showStiCancelButton(): Boolean? = if (dynamicFields?.showStiCancelButton != null) {
        dynamicFields?.showStiCancelButton
    } else {
        jsonData?.showStiCancelButton
    }

    fun showWizardIntervalMonths(): Int = if (dynamicFields?.showWizardIntervalMonths != null) {
        dynamicFields?.showWizardIntervalMonths!!
    } else {
        jsonData?.showWizardIntervalMonths ?: 0
    }

    fun simChangeByodFlowEnabled(): Boolean = if (dynamicFields?.simChangeByodFlowEnabled != null) {
        dynamicFields?.simChangeByodFlowEnabled!!
    } else {
        jsonData?.simChangeByodFlowEnabled ?: false
    }

    /**
     * Falls back to true, so the checker reads as enabled when nothing is configured.
     */
    fun simStateChangedCheckerEnabled(): Boolean = if (dynamicFields?.simStateChangedCheckerEnabled != null) {
        dynamicFields?.simStateChangedCheckerEnabled!!
    } else {
        jsonData?.simStateChangedCheckerEnabled ?: true
    }

    /**
     * The IMSI and MCC/MNC swap triggers are resolved separately.
     */
    fun simSwapTriggerImsi(): Boolean = if (dynamicFields?.simSwapTriggerImsi != null) {
        dynamicFields?.simSwapTriggerImsi!!
    } else {
        jsonData?.simSwapTriggerImsi ?: false
    }

    fun simSwapTriggerMccmnc(): Boolean = if (dynamicFields?.simSwapTriggerMccmnc != null) {
        dynamicFields?.simSwapTriggerMccmnc!!
    } else {
        jsonData?.simSwapTriggerMccmnc ?: false
    }

    fun simlessGetAppsWaitEnabled(): Boolean = if (dynamicFields?.simlessGetAppsWaitEnabled != null) {
        dynamicFields?.simlessGetAppsWaitEnabled!!
    } else {
        jsonData?.simlessGetAppsWaitEnabled ?: false
    }

    /**
     * Falls back to 0 even when simlessGetAppsWaitEnabled resolves to true.
     */
    fun simlessGetAppsWaitInterval(): Int = if (dynamicFields?.simlessGetAppsWaitInterval != null) {
        dynamicFields?.simlessGetAppsWaitInterval!!
    } else {
        jsonData?.simlessGetAppsWaitInterval ?: 0
    }

    fun softSwapByodEnabled(): Boolean = if (dynamicFields?.softSwapByodEnabled != null) {
        dynamicFields?.softSwapByodEnabled!!
    } else {
        jsonData?.softSwapByodEnabled ?: false
    }

    fun stiAutoLaunchInstalledApp(): Boolean = if (dynamicFields?.stiAutoLaunchInstalledApp != null) {
        dynamicFields?.stiAutoLaunchInstalledApp!!
    } else {
        jsonData?.stiAutoLaunchInstalledApp ?: false
    }

    fun suppressGmbaForAppUpdates(): Boolean = if (dynamicFields?.suppressGmbaForAppUpdates != null) {
        dynamicFields?.suppressGmbaForAppUpdates!!
    } else {
        jsonData?.suppressGmbaForAppUpdates ?: false
    }

    /**
     * The override field is termsUrl and the JSON field is termsURL, paired only here.
     */
    fun termsUrl(): String? = if (dynamicFields?.termsUrl != null) {
        dynamicFields?.termsUrl
    } else {
        jsonData?.termsURL
    }

    /**
     * Falls back to 100, read from the notificationThrottle-prefixed JSON field.
     */
    fun totalNotificationsAllowedPerPeriod(): Int = if (dynamicFields?.totalNotificationsAllowedPerPeriod != null) {
        dynamicFields?.totalNotificationsAllowedPerPeriod!!
    } else {
        jsonData?.notificationThrottleTotalNotificationsAllowedPerPeriod ?: 100
    }

    /**
     * The override field is uEventUrl and the JSON field is uEventURL.
     */
    fun uEventUrl(): String? = if (dynamicFields?.uEventUrl != null) {
        dynamicFields?.uEventUrl
    } else {
        jsonData?.uEventURL
    }

    /**
     * Replaces the whole override entity at once. Fields left null in the new entity fall back to
     * JSON, even if the previous entity had set them. No listener is called; only the log is
     * written.
     */
    fun updateDynamicFields(dynamicFields: DynamicIgniteConfigFieldsEntity) {
        // Assigned before logging so that logConfigValues prints the entity just installed.
        this.dynamicFields = dynamicFields
        logConfigValues()
    }

    fun useDummyPackageInstaller(): Boolean = if (dynamicFields?.useDummyPackageInstaller != null) {
        dynamicFields?.useDummyPackageInstaller!!
    } else {
        jsonData?.useDummyPackageInstaller ?: false
    }

    fun variableInstallWaitEnabled(): Boolean = if (dynamicFields?.variableInstallWaitEnabled != null) {
        dynamicFields?.variableInstallWaitEnabled!!
    } else {
        jsonData?.variableInstallWaitEnabled ?: false
    }

    fun viewThroughAttributionEnabled(): Boolean = if (dynamicFields?.viewThroughAttributionEnabled != null) {
        dynamicFields?.viewThroughAttributionEnabled!!
    } else {
        jsonData?.viewThroughAttributionEnabled ?: false
    }

    /**
     * Resolved independently of lteOnly. Nothing here stops both from being true.
     */
    fun wifiOnly(): Boolean = if (dynamicFields?.wifiOnly != null) {
        dynamicFields?.wifiOnly!!
    } else {
        jsonData?.wifiOnly ?: false
    }

    fun wizardFlowTrigger(): String? = if (dynamicFields?.wizardFlowTrigger != null) {
        dynamicFields?.wizardFlowTrigger
    } else {
        jsonData?.wizardFlowTrigger
    }

    /**
     * Both layers store this as wizardReminderNotification, not under the method's Enabled name.
     */
    fun wizardReminderEnabled(): Boolean = if (dynamicFields?.wizardReminderNotification != null) {
        dynamicFields?.wizardReminderNotification!!
    } else {
        jsonData?.wizardReminderNotification ?: false
    }

    fun wizardReminderInitialDelaySeconds(): Int = if (dynamicFields?.wizardReminderInitialDelaySeconds != null) {
        dynamicFields?.wizardReminderInitialDelaySeconds!!
    } else {
        jsonData?.wizardReminderInitialDelaySeconds ?: 0
    }

    /**
     * The override field is wizardReminderRetryCount, but the JSON field is wizardReminderRetry.
     * The mr variant above uses mrWizardReminderRetry on both sides.
     */
    fun wizardReminderRetryCount(): Int = if (dynamicFields?.wizardReminderRetryCount != null) {
        dynamicFields?.wizardReminderRetryCount!!
    } else {
        jsonData?.wizardReminderRetry ?: 0
    }

    /**
     * Falls back to 0, while mrWizardReminderRetryIntervalSeconds falls back to 86400.
     */
    fun wizardReminderRetryIntervalSeconds(): Int = if (dynamicFields?.wizardReminderRetryIntervalSeconds != null) {
        dynamicFields?.wizardReminderRetryIntervalSeconds!!
    } else {
        jsonData?.wizardReminderRetryIntervalSeconds ?: 0
    }
}
