package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.util.RepostNotificationsUtils

/**
 * The wizard reminder notification (action 700102): its alarm is scheduled with the reminder
 * delays of the UI config, reposted after the user swiped it away, and cancelled. The MR variant
 * uses the MR reminder settings; the Disabled variant schedules nothing.
 */
open class WizardReminderNotificationUIGate : NotificationUIGate() {

    companion object {
        private val logTag = "[${WizardReminderNotificationUIGate::class.java.simpleName}]"
        const val ACTION_CODE = 700102
        const val TRIGGER_SOURCE = "inLife"

        /**
         * The MR gate when the UI controller takes the MR path (MR wizard on, Opt-In FOTA off,
         * after-wizard MR state), else the plain gate when the wizard reminder is enabled.
         */
        @JvmStatic
        fun createGate(uiConfig: UiConfig): WizardReminderNotificationUIGate {
            val mrPath = uiConfig.mrWizardFlowEnabled() && !uiConfig.optInFotaEnabled() && uiConfig.isInAfterWizardMRState()
            return when {
                mrPath && uiConfig.mrWizardReminderNotification() -> MRWizardReminderNotificationUIGate()
                !mrPath && uiConfig.wizardReminderEnabled() -> WizardReminderNotificationUIGate()
                else -> WizardReminderNotificationUIGateDisabled()
            }.also { Logger.d("$logTag createGate: ${it.javaClass.simpleName}") }
        }
    }

    open val notificationType: String = Types.TYPE_REMINDER.notificationType

    // The reminder settings of the UI config; the MR gate uses the MR ones.
    open fun initialDelaySeconds(uiConfig: UiConfig): Long = uiConfig.wizardReminderInitialDelay()
    open fun retryCount(uiConfig: UiConfig): Long = uiConfig.wizardReminderRetryCount()
    open fun retryIntervalSeconds(uiConfig: UiConfig): Long = uiConfig.wizardReminderRetryInterval()
    open fun repostEnabled(uiConfig: UiConfig): Boolean = uiConfig.reminderWizardRepostEnable()
    open fun repostDelaySeconds(uiConfig: UiConfig): Long = uiConfig.reminderWizardRepostDelaySeconds()

    /** Counts one more repost; the count is reported with the notification. */
    open fun countRepost() {
        RepostNotificationsUtils.reminderRepostCount++
    }

    open fun scheduleWizardReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag scheduleWizardReminderNotification: $notificationType")
        scheduleNotification(
            context, ACTION_CODE, initialDelaySeconds(uiConfig), retryCount(uiConfig),
            retryIntervalSeconds(uiConfig), TRIGGER_SOURCE, notificationType, 0L
        )
    }

    /**
     * The reminder after a deferred self update: the given delay, the configured retries.
     */
    open fun scheduleWizardReminderNotification(context: Context, delaySeconds: Long) {
        Logger.d("$logTag scheduleWizardReminderNotification in $delaySeconds s")
        val uiConfig = IgniteConnector.getInstance(context).uiConfig
        scheduleNotification(
            context, ACTION_CODE, delaySeconds, retryCount(uiConfig),
            retryIntervalSeconds(uiConfig), TRIGGER_SOURCE, notificationType, 0L
        )
    }

    open fun cancelWizardReminderNotification(context: Context) {
        Logger.d("$logTag cancelWizardReminderNotification")
        cancelScheduledReminderAlarms(context, ACTION_CODE, notificationType)
    }

    open fun repostWizardReminderNotification(context: Context, uiConfig: UiConfig) {
        if (!repostEnabled(uiConfig)) {
            Logger.d("$logTag repostWizardReminderNotification: repost is not enabled")
            return
        }
        if (!FirstBootOptOutNotificationUIGate.areNotificationsOptedIn()) {
            Logger.d("$logTag repostWizardReminderNotification: notifications are opted out")
            return
        }
        countRepost()
        repostReminderNotification(
            context, ACTION_CODE, repostDelaySeconds(uiConfig), retryCount(uiConfig),
            retryIntervalSeconds(uiConfig), TRIGGER_SOURCE, notificationType, 0L
        )
    }
}
