package com.welsavel.igniteui.controller.gate

import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.util.RepostNotificationsUtils

/**
 * The wizard reminder after a firmware update (MR): same alarm (700102), MR texts and the MR
 * reminder delays, retries and repost settings.
 */
class MRWizardReminderNotificationUIGate : WizardReminderNotificationUIGate() {

    override val notificationType: String = Types.TYPE_MR_REMINDER.notificationType

    override fun initialDelaySeconds(uiConfig: UiConfig): Long = uiConfig.mrWizardReminderInitialDelaySeconds()
    override fun retryCount(uiConfig: UiConfig): Long = uiConfig.mrWizardReminderRetry()
    override fun retryIntervalSeconds(uiConfig: UiConfig): Long = uiConfig.mrWizardReminderRetryIntervalSeconds()
    override fun repostEnabled(uiConfig: UiConfig): Boolean = uiConfig.mrReminderWizardRepostEnable()
    override fun repostDelaySeconds(uiConfig: UiConfig): Long = uiConfig.mrReminderWizardRepostDelaySeconds()

    override fun countRepost() {
        RepostNotificationsUtils.mrReminderRepostCount++
    }
}
