package com.welsavel.igniteui.controller.gate

import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.util.RepostNotificationsUtils

/**
 * The wizard-launching notification after a firmware update (MR): same alarm (700118), MR texts,
 * the MR delay and MR repost settings.
 */
class MRNotificationWizardNotificationUIGate : NotificationWizardNotificationUIGate() {

    override val notificationType: String = Types.TYPE_MR_NOTIFICATION.notificationType

    override val triggerSource: String = "inLife"

    override fun delaySeconds(uiConfig: UiConfig): Long = uiConfig.mrNotificationWizardDelaySeconds()
    override fun repostEnabled(uiConfig: UiConfig): Boolean = uiConfig.mrNotificationWizardRepostEnable()
    override fun repostDelaySeconds(uiConfig: UiConfig): Long = uiConfig.mrNotificationWizardRepostDelaySeconds()

    override fun countRepost() {
        RepostNotificationsUtils.mrNotificationRepostCount++
    }
}
