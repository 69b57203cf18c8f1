/*
 * Drives the Opt-In FOTA offer through two channels: a task posted to the TaskManager, whose
 * worker decides what to show, and a reminder notification scheduled through the shared
 * NotificationUIGate helpers. The first post carries no delay. A repost posts the same task after
 * the configured delay and bumps the FOTA notification repost counter. The reminder is scheduled
 * only when the config enables it and OptInFotaUtils.isDynamic is false. Its repost reuses the
 * reminder's retry count and interval with the repost delay. The factory returns the Disabled
 * variant, whose overrides only log, when Opt-In FOTA is off.
 */
package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fota.OptInFotaNotificationTaskWorker
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.util.RepostNotificationsUtils

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The Opt-In FOTA flow after a firmware update: the task that decides and shows the offer
 * (OptInFotaNotificationTaskWorker, list type 800121 or 800123 full screen), its reminder
 * notification (action 800122) and their reposts. The Disabled variant does nothing.
 */
open class OptInFotaNotificationUiGate : NotificationUIGate() {

    companion object {
        private val logTag = "[${OptInFotaNotificationUiGate::class.java.simpleName}]"
        const val REMINDER_ACTION_CODE = 800122
        const val TRIGGER_SOURCE = "fota_inlife_wizard"

        @JvmStatic
        fun createGate(uiConfig: UiConfig): OptInFotaNotificationUiGate =
            if (OptInFotaUtils.isFotaOptInEnabled(uiConfig)) OptInFotaNotificationUiGate() else OptinFotaNotificationUIGateDisabled()
    }

    /**
     * Posts the Opt-In FOTA task, which decides from the stored state what to show.
     */
    open fun scheduleOptInFotaNotificationTask(context: Context, taskManager: TaskManager, uiConfig: UiConfig) {
        // A zero delay makes postOptInFotaTask skip setDelay; the context is not used here.
        postOptInFotaTask(taskManager, uiConfig, 0L)
    }

    open fun scheduleOptInFotaReminderNotification(context: Context, uiConfig: UiConfig) {
        if (!uiConfig.optInFotaReminderNotification()) {
            Logger.d("$logTag scheduleOptInFotaReminderNotification: reminder is disabled")
            return
        }
        if (OptInFotaUtils.isDynamic(context)) {
            Logger.d("$logTag scheduleOptInFotaReminderNotification: the user already accepted Opt-In FOTA")
            return
        }
        scheduleNotification(
            context, REMINDER_ACTION_CODE, uiConfig.optInFotaReminderInitialDelaySeconds(),
            uiConfig.optInFotaReminderRetryCount(), uiConfig.optInFotaReminderRetryIntervalSeconds(),
            TRIGGER_SOURCE, Types.TYPE_FOTA_REMINDER.notificationType, 0L
        )
    }

    open fun repostWizardReminderNotification(context: Context, uiConfig: UiConfig) {
        if (!uiConfig.fotaReminderRepostEnable()) {
            Logger.d("$logTag repostWizardReminderNotification: repost is not enabled")
            return
        }
        // Counted before the repost is scheduled, and only when reposting is enabled.
        RepostNotificationsUtils.fotaReminderRepostCount++
        repostReminderNotification(
            context, REMINDER_ACTION_CODE, uiConfig.fotaReminderRepostDelaySeconds(),
            uiConfig.optInFotaReminderRetryCount(), uiConfig.optInFotaReminderRetryIntervalSeconds(),
            TRIGGER_SOURCE, Types.TYPE_FOTA_REMINDER.notificationType, 0L
        )
    }

    /**
     * Posts the Opt-In FOTA task again after the repost delay (milliseconds).
     */
    open fun repostNotificationToLaunchWizard(
        context: Context,
        uiConfig: UiConfig,
        startDelay: Long = TimeUnit.SECONDS.toMillis(uiConfig.fotaWizardRepostDelaySeconds()),
        taskManager: TaskManager,
    ) {
        // The default startDelay reads the config's repost seconds, for example 600 s gives
        // 600,000 ms. Because taskManager comes after it, Kotlin callers name taskManager to keep
        // the default, and Java callers pass all four arguments. When reposting is off, the
        // counter is unchanged and nothing is posted.
        if (!uiConfig.fotaWizardRepostEnable()) {
            Logger.d("$logTag repostNotificationToLaunchWizard: repost is not enabled")
            return
        }
        RepostNotificationsUtils.fotaNotificationRepostCount++
        postOptInFotaTask(taskManager, uiConfig, startDelay)
    }

    private fun postOptInFotaTask(taskManager: TaskManager, uiConfig: UiConfig, delayMillis: Long) {
        // The application id depends on the config's full-screen launch flag, so that one switch
        // chooses which task id is posted.
        val taskInfo = TaskInfo(
            OptInFotaUtils.getFotaApplicationId(uiConfig.optInFotaLaunchFullScreenLaunch()),
            OptInFotaNotificationTaskWorker::class.java
        )
        // Each post gets a fresh random session id, a process id from LegacyUUIDHelper and the
        // FOTA trigger source, set on the engine's default attributes.
        taskInfo.attributes = Ignite.getDefaultController().defaultAttributes.apply {
            setSessionId(UUID.randomUUID().toString())
            setProcessId(LegacyUUIDHelper().getUUID(false))
            setTriggerSource(TRIGGER_SOURCE)
        }
        // Delays of zero or less leave the task with no delay set.
        if (delayMillis > 0) {
            taskInfo.setDelay(delayMillis)
        }
        Logger.d("$logTag posting Opt-In FOTA task ${taskInfo.id} in $delayMillis ms")
        taskManager.post(taskInfo)
    }
}
