/*
 * Declares the read-only settings that UI flows query: switches for opt-in fota, mr wizard,
 * generic wizard, interval wizard and odfe, plus their reminder, repost, delay and limit values.
 * Implementations supply every value, and the interface holds no state and fixes no defaults.
 * Callers get whatever the implementation returns on each call.
 */
package com.welsavel.igniteui.controller

import com.welsavel.ignite.config.CurrentEligibleWizardWindow

interface UiConfig {
    /**
     * Returns IgniteLifecycle, the only member that is not a plain setting value.
     */
    fun getLifecycle(): IgniteLifecycle
    fun optInEnabled(): Boolean
    fun optInFotaEnabled(): Boolean
    fun optInFotaReminderNotification(): Boolean
    /**
     * Nullable, so callers must handle a missing webview value.
     */
    fun optInFotaWebView(): String?
    fun optInFotaOnlyAfterMajorFirmwareVersion(): Boolean
    fun optInFotaReminderNotificationPinned(): Boolean
    fun optInFotaLaunchFullScreenLaunch(): Boolean
    /**
     * Returns Int here, while odfePreventMultipleDynamicDeliveryWithinDays returns Long.
     */
    fun optInFotaPreventMultipleWizardDeliveryWithinDays(): Int
    fun optInFotaPreventMultipleDynamicDeliveryWithinDays(): Int
    fun optInFotaLaunchFullScreenLaunchWindowSeconds(): Long
    fun optInFotaWizardNotificationPinned(): Boolean
    /**
     * Returns Long, whereas odfeReminderRetryCount returns Int.
     */
    fun optInFotaReminderRetryCount(): Long
    fun optInFotaReminderRetryIntervalSeconds(): Long
    fun optInFotaReminderInitialDelaySeconds(): Long
    fun optInFotaOptOutDialogShowForeverOption(): Boolean
    fun mrWizardFlowEnabled(): Boolean
    fun mrWizardReminderNotification(): Boolean
    fun mrReminderWizardRepostEnable(): Boolean
    fun mrNotificationWizardRepostEnable(): Boolean
    /**
     * Flow type strings may be null, and so may wizardFlowType and progressNotificationPriority.
     */
    fun mrWizardFlowType(): String?
    fun mrWizardOnlyAfterMajorVersion(): Boolean
    fun wizardFlowType(): String?
    fun wizardEnabled(): Boolean
    fun wizardReminderEnabled(): Boolean
    fun fotaWizardRepostEnable(): Boolean
    fun reminderWizardRepostEnable(): Boolean
    fun fotaReminderRepostEnable(): Boolean
    fun progressNotificationPriority(): String?
    fun wizardReminderInitialDelay(): Long
    fun wizardReminderRetryInterval(): Long
    fun wizardReminderRetryCount(): Long
    fun isInstallButtonAppCounterEnabled(): Boolean
    fun viewThroughAttributionEnabled(): Boolean
    fun showProgressNotifications(): Boolean
    fun fotaReminderRepostDelaySeconds(): Long
    fun reminderWizardRepostDelaySeconds(): Long
    fun mrReminderWizardRepostDelaySeconds(): Long
    fun fotaWizardRepostDelaySeconds(): Long
    fun mrWizardReminderInitialDelaySeconds(): Long
    fun mrWizardReminderRetryIntervalSeconds(): Long
    fun mrWizardReminderRetry(): Long
    /**
     * Repost limits are Int while their delays are Long.
     */
    fun fotaReminderRepostLimit(): Int
    fun reminderWizardRepostLimit(): Int
    fun mrReminderWizardRepostLimit(): Int
    fun fotaWizardRepostLimit(): Int
    fun isInAfterWizardMRState(): Boolean

    // Interval wizard API
    // Add Interval Wizard Fields
    fun intervalWizardAppSelectOptOutEnabled(): Boolean
    /**
     * Nullable because there may be no current eligible window, so callers must check.
     */
    fun intervalWizardCurrentWindow(): CurrentEligibleWizardWindow?
    fun intervalWizardIntervalMonths(): Int
    fun intervalWizardNotificationOptOutEnabled(): Boolean
    fun intervalWizardRepostDelaySeconds(): Long
    fun intervalWizardRepostEnable(): Boolean
    fun intervalWizardRepostLimit(): Int

    // ODFE Override
    fun odfeEnabledAndEnrollUser(): Boolean
    // ODFE API
    // Add ODFE Fields
    fun odfeEnabled(): Boolean
    fun odfeOptOutDialogShowForeverOption(): Boolean
    fun odfeReminderNotification(): Boolean
    fun odfeReminderNotificationPinned(): Boolean
    fun odfeWizardNotificationPinned(): Boolean
    fun odfeWizardRepostDelaySeconds(): Long
    fun odfeWizardRepostEnabled(): Boolean
    fun odfeWizardRepostLimit(): Int
    fun odfeReminderRepostEnabled(): Boolean
    fun odfeReminderRepostDelaySeconds(): Long
    fun odfeReminderRepostLimit(): Int
    fun odfeRetargetingEnabled(): Boolean
    fun odfeRetargetTimeIntervalDays(): Long
    /**
     * The trigger point is a nullable string whose accepted values are set by the implementation.
     */
    fun odfeLaunchTriggerPoint(): String?
    fun odfeSubscriptionTimeIntervalDays(): Long
    fun odfeOnlyAfterMajorFirmwareVersion(): Boolean
    fun odfeInitialDelaySeconds(): Long
    fun odfeInitialNotificationDelaySeconds(): Long
    fun odfeWebview(): String?
    fun odfePreventMultipleDynamicDeliveryWithinDays(): Long
    fun odfeReminderInitialDelaySeconds(): Long
    fun odfeReminderRetryIntervalSeconds(): Long
    fun odfeReminderRetryCount(): Int

    fun dynamicInstallNotifications(): Boolean
    fun firstBootOptOutDeadlineInSeconds(): Long
    fun firstBootOptOutEnabled(): Boolean
    /**
     * Has no unit in its name, unlike mrNotificationWizardDelaySeconds below.
     */
    fun notificationWizardDelay(): Long
    fun notificationWizardRepostEnable(): Boolean
    fun notificationWizardRepostDelaySeconds(): Long
    fun notificationWizardRepostLimit(): Int
    fun mrNotificationWizardRepostLimit(): Int
    fun mrNotificationWizardRepostDelaySeconds(): Long
    fun mrNotificationWizardDelaySeconds(): Long
    fun showAppDetailScreenWhenClickingInstall(): Boolean
}
