/*
 * Overrides both scheduling overloads and the repost to only log, so no reminder alarm is set and
 * a repost does not bump the counter. The factory picks it when the MR path is taken without the
 * MR reminder, or when the plain reminder is off outside that path.
 */
package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.UiConfig

/**
 * The wizard reminder is off: nothing is scheduled or reposted (cancelling still works).
 */
class WizardReminderNotificationUIGateDisabled : WizardReminderNotificationUIGate() {

    private val logTag = "[${WizardReminderNotificationUIGateDisabled::class.java.simpleName}]"

    override fun scheduleWizardReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag scheduleWizardReminderNotification - wizard reminder is disabled")
    }

    override fun scheduleWizardReminderNotification(context: Context, delaySeconds: Long) {
        Logger.d("$logTag scheduleWizardReminderNotification - wizard reminder is disabled")
    }

    override fun repostWizardReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag repostWizardReminderNotification - wizard reminder is disabled")
    }
}
