/*
 * Replaces every open method of the Opt-In FOTA gate with a log line, so no task is posted, no
 * reminder is scheduled and no repost counter is bumped.
 */
package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UiConfig

/**
 * Opt-In FOTA is off: no task, reminder or repost.
 */
class OptinFotaNotificationUIGateDisabled : OptInFotaNotificationUiGate() {

    private val logTag = "[${OptinFotaNotificationUIGateDisabled::class.java.simpleName}]"

    override fun scheduleOptInFotaNotificationTask(context: Context, taskManager: TaskManager, uiConfig: UiConfig) {
        Logger.d("$logTag scheduleOptInFotaNotificationTask - Opt-In FOTA is disabled")
    }

    override fun scheduleOptInFotaReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag scheduleOptInFotaReminderNotification - Opt-In FOTA is disabled")
    }

    override fun repostWizardReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$logTag repostWizardReminderNotification - Opt-In FOTA is disabled")
    }

    /**
     * An override cannot redeclare default values, so callers may still omit startDelay. The
     * inherited default still reads the config, but the value is ignored here.
     */
    override fun repostNotificationToLaunchWizard(context: Context, uiConfig: UiConfig, startDelay: Long, taskManager: TaskManager) {
        Logger.d("$logTag repostNotificationToLaunchWizard - Opt-In FOTA is disabled")
    }
}
