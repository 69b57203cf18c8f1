/*
 * Answers the UI layer's settings queries by implementing UiConfig, and most answers are forwarded
 * one-for-one to the injected IgniteConfig. A few values come from Android resources instead: the
 * opt-out dismiss time, the DEBUG flag and the app detail screen flag. Several numeric config
 * values are converted to Long to fit the interface. getLifecycle combines a stored build
 * fingerprint with the two wizard flags to pick a lifecycle stage. intervalWizardCurrentWindow
 * lets the mutable secretWindow replace the configured window, but only when the DEBUG resource is
 * true.
 */
package com.welsavel.igniteui.controller

import android.content.Context
import android.os.Build
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.config.CurrentEligibleWizardWindow
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.dynamic.DynamicProgressNotificationPriority
import com.welsavel.igniteui.R
import com.welsavel.igniteui.util.MRUtils

/**
 * Nothing is cached here, so each call reads config, resources or storage at the moment it is
 * made.
 */
class UiConfigImpl(private val context: Context, private val config: IgniteConfig) : UiConfig {

    /**
     * Public, mutable and null by default. Only intervalWizardCurrentWindow reads it, and only
     * when the DEBUG resource is true, so setting it has no effect in other builds.
     */
    var secretWindow : CurrentEligibleWizardWindow? = null

    override fun dynamicInstallNotifications(): Boolean = config.dynamicInstallNotifications()

    /**
     * Read from an integer resource rather than IgniteConfig, so the value follows the app's
     * resources and cannot be changed through config.
     */
    override fun firstBootOptOutDeadlineInSeconds(): Long = context.resources.getInteger(R.integer.OPT_OUT_NOTIFICATION_DISMISS_TIME_IN_SECONDS).toLong()

    override fun firstBootOptOutEnabled(): Boolean = config.showOptOutNotification()

    override fun fotaReminderRepostDelaySeconds(): Long = config.fotaReminderRepostDelaySeconds()

    override fun fotaReminderRepostEnable(): Boolean = config.fotaReminderRepostEnabled()

    override fun fotaReminderRepostLimit(): Int = config.fotaReminderRepostLimit()

    override fun fotaWizardRepostDelaySeconds(): Long = config.fotaWizardRepostDelaySeconds()

    override fun fotaWizardRepostEnable(): Boolean = config.fotaWizardRepostEnabled()

    override fun fotaWizardRepostLimit(): Int = config.fotaWizardRepostLimit()

    override fun getLifecycle(): IgniteLifecycle {

        // Build.FINGERPRINT is also passed as the second argument. If storage hands that back when
        // the key is absent, a device with nothing stored compares as equal below. Despite the
        // variable name, the value is compared against the build fingerprint.
        val firstBootAppVersion = IgniteCommons.getInstance().storage.getString(
            "keyAndroidFirstBuildFingerPrint",
            Build.FINGERPRINT
        )

        // Only a matching fingerprint can lead to OOBE or MR_OOBE. For example, if the stored
        // fingerprint is from an earlier build, this check fails and the result is OTHER whatever
        // the wizard flags say.
        if (Build.FINGERPRINT == firstBootAppVersion) {

            // The order of these checks matters. wizardEnabled is tested first, so with both flags
            // true the result is OOBE and never MR_OOBE. With wizard false and MR true the result
            // is MR_OOBE.
            if (wizardEnabled()) {
                return IgniteLifecycle.OOBE
            }

            if (mrWizardFlowEnabled()) {
                return IgniteLifecycle.MR_OOBE
            }
        }
        // Reached when the fingerprints differ or when both wizard flags are off.
        return IgniteLifecycle.OTHER
    }

    override fun intervalWizardAppSelectOptOutEnabled(): Boolean = config.intervalWizardAppSelectOptOutEnabled()

    override fun intervalWizardCurrentWindow(): CurrentEligibleWizardWindow? {
        // The DEBUG resource gates the override. With DEBUG true and secretWindow set, that window
        // is returned even if config names a different one. Resetting secretWindow to null falls
        // back to config. The result can still be null when config returns null.
        if (context.resources.getBoolean(R.bool.DEBUG)) {
            return secretWindow ?: config.currentEligibleWizardWindow()
        }

        return config.currentEligibleWizardWindow()
    }

    override fun intervalWizardIntervalMonths(): Int = config.showWizardIntervalMonths()

    override fun intervalWizardNotificationOptOutEnabled(): Boolean = config.intervalWizardNotificationOptOutEnabled()

    override fun intervalWizardRepostDelaySeconds(): Long = config.intervalWizardRepostDelaySeconds()

    override fun intervalWizardRepostEnable(): Boolean = config.intervalWizardRepostEnabled()

    override fun intervalWizardRepostLimit(): Int = config.intervalWizardRepostLimit()

    /**
     * Passes the same config flag that mrWizardOnlyAfterMajorVersion() returns, so both methods
     * stay driven by one setting.
     */
    override fun isInAfterWizardMRState(): Boolean = MRUtils.isInAfterWizardMRState(
        context,
        config.mrWizardOnlyAfterMajorVersion()
    )

    override fun isInstallButtonAppCounterEnabled(): Boolean = config.isInstallButtonAppCounterEnabled()

    /**
     * The config value goes through toLong to meet the interface's Long return type. The same
     * conversion appears in the other wizard delay and retry getters below.
     */
    override fun mrNotificationWizardDelaySeconds(): Long = config.notificationMrWizardDelaySeconds().toLong()

    override fun mrNotificationWizardRepostDelaySeconds(): Long = config.mrNotificationWizardRepostDelaySeconds()

    override fun mrNotificationWizardRepostEnable(): Boolean = config.mrNotificationWizardRepostEnabled()

    override fun mrNotificationWizardRepostLimit(): Int = config.mrNotificationWizardRepostLimit()

    override fun mrReminderWizardRepostDelaySeconds(): Long = config.mrReminderWizardRepostDelaySeconds()

    override fun mrReminderWizardRepostEnable(): Boolean = config.mrReminderWizardRepostEnabled()

    override fun mrReminderWizardRepostLimit(): Int = config.mrReminderWizardRepostLimit()

    /**
     * getLifecycle also reads this flag, so changing its source changes when MR_OOBE is reported.
     */
    override fun mrWizardFlowEnabled(): Boolean = config.enableMrWizardFlow()

    override fun mrWizardFlowType(): String? = config.mrWizardFlowType()

    override fun mrWizardOnlyAfterMajorVersion(): Boolean = config.mrWizardOnlyAfterMajorVersion()

    override fun mrWizardReminderInitialDelaySeconds(): Long = config.mrWizardReminderInitialDelaySeconds().toLong()

    override fun mrWizardReminderNotification(): Boolean = config.mrWizardReminderNotification()

    override fun mrWizardReminderRetry(): Long = config.mrWizardReminderRetry().toLong()

    override fun mrWizardReminderRetryIntervalSeconds(): Long = config.mrWizardReminderRetryIntervalSeconds().toLong()

    override fun notificationWizardDelay(): Long = config.notificationWizardDelaySeconds().toLong()

    override fun notificationWizardRepostDelaySeconds(): Long = config.notificationWizardRepostDelaySeconds()

    override fun notificationWizardRepostEnable(): Boolean = config.notificationWizardRepostEnabled()

    override fun notificationWizardRepostLimit(): Int = config.notificationWizardRepostLimit()

    override fun odfeEnabled(): Boolean = config.odfeEnabled()

    override fun odfeEnabledAndEnrollUser(): Boolean = config.odfeEnabledAndEnrollUser()

    override fun odfeInitialDelaySeconds(): Long = config.odfeInitialDelaySeconds()

    override fun odfeInitialNotificationDelaySeconds(): Long = config.odfeInitialNotificationDelaySeconds()

    override fun odfeLaunchTriggerPoint(): String? = config.odfeLaunchTriggerPoint()

    override fun odfeOnlyAfterMajorFirmwareVersion(): Boolean = config.odfeOnlyAfterMajorFirmwareVersion()

    override fun odfeOptOutDialogShowForeverOption(): Boolean = config.odfeOptOutDialogShowForeverOption()

    /**
     * Returns Long here, while the opt-in FOTA equivalent further down returns Int. Callers
     * handling both must not assume one shared type.
     */
    override fun odfePreventMultipleDynamicDeliveryWithinDays(): Long = config.odfePreventMultipleDynamicDeliveryWithinDays()

    override fun odfeReminderInitialDelaySeconds(): Long = config.odfeReminderInitialDelaySeconds()

    override fun odfeReminderNotification(): Boolean = config.odfeReminderNotification()

    override fun odfeReminderNotificationPinned(): Boolean = config.odfeReminderNotificationPinned()

    override fun odfeReminderRepostDelaySeconds(): Long = config.odfeReminderRepostDelaySeconds()

    override fun odfeReminderRepostEnabled(): Boolean = config.odfeReminderRepostEnabled()

    override fun odfeReminderRepostLimit(): Int = config.odfeReminderRepostLimit()

    override fun odfeReminderRetryCount(): Int = config.odfeReminderRetryCount()

    override fun odfeReminderRetryIntervalSeconds(): Long = config.odfeReminderRetryIntervalSeconds()

    override fun odfeRetargetTimeIntervalDays(): Long = config.odfeRetargetTimeIntervalDays()

    override fun odfeRetargetingEnabled(): Boolean = config.odfeRetargetingEnabled()

    override fun odfeSubscriptionTimeIntervalDays(): Long = config.odfeSubscriptionTimeIntervalDays()

    override fun odfeWebview(): String? = config.odfeWebview()

    override fun odfeWizardNotificationPinned(): Boolean = config.odfeWizardNotificationPinned()

    override fun odfeWizardRepostDelaySeconds(): Long = config.odfeWizardRepostDelaySeconds()

    override fun odfeWizardRepostEnabled(): Boolean = config.odfeWizardRepostEnabled()

    override fun odfeWizardRepostLimit(): Int = config.odfeWizardRepostLimit()

    override fun optInEnabled(): Boolean = config.optInEnabled()

    override fun optInFotaEnabled(): Boolean = config.optInFotaEnabled()

    /**
     * The interface name differs from the config method it reads, optInFotaFullScreenLaunch, so
     * searches by one name will not find the other.
     */
    override fun optInFotaLaunchFullScreenLaunch(): Boolean = config.optInFotaFullScreenLaunch()

    override fun optInFotaLaunchFullScreenLaunchWindowSeconds(): Long = config.optInFotaLaunchFullScreenLaunchWindowSeconds()

    override fun optInFotaOnlyAfterMajorFirmwareVersion(): Boolean = config.optInFotaOnlyAfterMajorFirmwareVersion()

    override fun optInFotaOptOutDialogShowForeverOption(): Boolean = config.optInFotaOptOutDialogShowForeverOption()

    /**
     * Returned as Int, unlike the Long day count used for ODFE.
     */
    override fun optInFotaPreventMultipleDynamicDeliveryWithinDays(): Int = config.optInFotaPreventMultipleDynamicDeliveryWithinDays()

    override fun optInFotaPreventMultipleWizardDeliveryWithinDays(): Int = config.optInFotaPreventMultipleWizardDeliveryWithinDays()

    override fun optInFotaReminderInitialDelaySeconds(): Long = config.optInFotaReminderInitialDelaySeconds()

    override fun optInFotaReminderNotification(): Boolean = config.optInFotaReminderNotification()

    override fun optInFotaReminderNotificationPinned(): Boolean = config.optInFotaReminderNotificationPinned()

    override fun optInFotaReminderRetryCount(): Long = config.optInFotaReminderRetryCount()

    override fun optInFotaReminderRetryIntervalSeconds(): Long = config.optInFotaReminderRetryIntervalSeconds()

    override fun optInFotaWebView(): String? = config.optInFotaWebview()

    override fun optInFotaWizardNotificationPinned(): Boolean = config.optInFotaWizardNotificationPinned()

    /**
     * A null config value falls back to the STANDARD enum name in lowercase, "standard", so this
     * method never returns null. Kotlin's lowercase() ignores the device locale, so the fallback
     * string is the same on every device.
     */
    override fun progressNotificationPriority(): String = config.setNotificationPriority() ?: DynamicProgressNotificationPriority.STANDARD.name.lowercase()

    override fun reminderWizardRepostDelaySeconds(): Long = config.reminderWizardRepostDelaySeconds()

    override fun reminderWizardRepostEnable(): Boolean = config.reminderWizardRepostEnabled()

    override fun reminderWizardRepostLimit(): Int = config.reminderWizardRepostLimit()

    /**
     * Read from a boolean resource, like the DEBUG flag, not from IgniteConfig.
     */
    override fun showAppDetailScreenWhenClickingInstall(): Boolean = context.resources.getBoolean(R.bool.SHOW_APP_DETAIL_SCREEN)

    override fun showProgressNotifications(): Boolean = config.showProgressNotifications()

    override fun viewThroughAttributionEnabled(): Boolean = config.viewThroughAttributionEnabled()

    /**
     * getLifecycle checks this flag before the MR flag, so it alone decides whether OOBE is
     * reported on a matching fingerprint.
     */
    override fun wizardEnabled(): Boolean = config.enableWizardFlow()

    /**
     * Backed by config.wizardFlowTrigger, while the MR counterpart above reads
     * config.mrWizardFlowType.
     */
    override fun wizardFlowType(): String? = config.wizardFlowTrigger()

    override fun wizardReminderEnabled(): Boolean = config.wizardReminderEnabled()

    /**
     * Converted to Long like the MR reminder delay, so both wizard reminder paths give callers the
     * same type.
     */
    override fun wizardReminderInitialDelay(): Long = config.wizardReminderInitialDelaySeconds().toLong()


    /**
     * The retry count is widened to Long here, whereas optInFotaReminderRetryCount returns
     * config's Long unchanged and odfeReminderRetryCount returns Int.
     */
    override fun wizardReminderRetryCount(): Long = config.wizardReminderRetryCount().toLong()

    /**
     * The interval is in seconds, as the config method name shows, even though the interface name
     * leaves out the unit.
     */
    override fun wizardReminderRetryInterval(): Long = config.wizardReminderRetryIntervalSeconds().toLong()
}
