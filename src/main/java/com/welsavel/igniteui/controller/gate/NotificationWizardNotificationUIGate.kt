package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.util.RepostNotificationsUtils

/**
 * The notification that launches the wizard (action 700118): one alarm after the configured
 * delay, and again after the repost delay when the user swiped it away. The MR variant uses the MR
 * texts and delays; the Disabled variant schedules nothing.
 */
open class NotificationWizardNotificationUIGate : NotificationUIGate() {

    companion object {
        private val logTag = "[${NotificationWizardNotificationUIGate::class.java.simpleName}]"
        const val ACTION_CODE = 700118

        /**
         * The MR gate on the UI controller's MR path (MR wizard on, Opt-In FOTA off, after-wizard
         * MR state), else the plain gate when the wizard is on and triggered by a notification.
         */
        @JvmStatic
        fun createGate(uiConfig: UiConfig): NotificationWizardNotificationUIGate {
            val mrPath = uiConfig.mrWizardFlowEnabled() && !uiConfig.optInFotaEnabled() && uiConfig.isInAfterWizardMRState()
            return when {
                mrPath -> MRNotificationWizardNotificationUIGate()
                uiConfig.wizardEnabled() && uiConfig.wizardFlowType() != "OOBE" -> NotificationWizardNotificationUIGate()
                else -> NotificationWizardNotificationUIGateDisabled()
            }.also { Logger.d("$logTag createGate: ${it.javaClass.simpleName}") }
        }
    }

    open val notificationType: String = Types.TYPE_NOTIFICATION.notificationType

    open val triggerSource: String = "outOfBox"

    // The settings of the UI config; the MR gate uses the MR ones.
    open fun delaySeconds(uiConfig: UiConfig): Long = uiConfig.notificationWizardDelay()
    open fun repostEnabled(uiConfig: UiConfig): Boolean = uiConfig.notificationWizardRepostEnable()
    open fun repostDelaySeconds(uiConfig: UiConfig): Long = uiConfig.notificationWizardRepostDelaySeconds()

    /** Counts one more repost; the count is reported with the notification. */
    open fun countRepost() {
        RepostNotificationsUtils.notificationRepostCount++
    }

    open fun scheduleNotificationToLaunchWizard(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag scheduleNotificationToLaunchWizard: $notificationType")
        scheduleNotification(context, ACTION_CODE, delaySeconds(uiConfig), 0L, 0L, triggerSource, notificationType, 0L)
    }

    /**
     * The notification is not a counted reminder, so the repost is a new single alarm after the
     * repost delay.
     */
    open fun repostNotificationToLaunchWizard(context: Context, uiConfig: UiConfig) {
        if (!repostEnabled(uiConfig)) {
            Logger.d("$logTag repostNotificationToLaunchWizard: repost is not enabled")
            return
        }
        countRepost()
        scheduleNotification(context, ACTION_CODE, repostDelaySeconds(uiConfig), 0L, 0L, triggerSource, notificationType, 0L)
    }
}
