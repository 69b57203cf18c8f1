/*
 * Returned by the factory when neither the MR path nor an enabled non-OOBE wizard applies. It
 * overrides both entry points to only log, so no alarm for action 700118 is set, and the inherited
 * delay and repost getters go unused by them.
 */
package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.UiConfig

/**
 * The wizard is not triggered by a notification: nothing is scheduled or reposted.
 */
class NotificationWizardNotificationUIGateDisabled : NotificationWizardNotificationUIGate() {

    private val logTag = "[${NotificationWizardNotificationUIGateDisabled::class.java.simpleName}]"

    override fun scheduleNotificationToLaunchWizard(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag scheduleNotificationToLaunchWizard - notification wizard is disabled")
    }

    override fun repostNotificationToLaunchWizard(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag repostNotificationToLaunchWizard - notification wizard is disabled")
    }
}
