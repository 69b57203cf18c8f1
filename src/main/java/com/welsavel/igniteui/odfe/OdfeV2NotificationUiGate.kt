/*
 * Gates ODFE v2 notifications by scheduling the initial v2 task, scheduling and reposting the
 * reminder, reposting the onboarding notification and cancelling the reminder, each guarded by
 * config flags and the user's stored ODFE choices. createGate picks this class or its disabled
 * subclass from config, each with fresh attributes. The attributes field is shared by every call
 * on one instance, and whichever method runs last sets its odfeApplicationIdKey. Repost counters
 * live in RepostNotificationsUtils rather than in the gate, so every gate instance reads and bumps
 * the same values.
 */
package com.welsavel.igniteui.odfe

import android.content.Context

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate
import com.welsavel.igniteui.controller.gate.NotificationUIGate
import com.welsavel.igniteui.util.RepostNotificationsUtils

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * This provides OdfeV2 specific methods associated specifically for the odfe v2 notification
 * ui. This is a subclass of the NotificationUIGate.
 *
 * @param attributes attributes used for the odfe v2 notification tasks and reporting.
 */
open class OdfeV2NotificationUiGate(val attributes: Attributes) : NotificationUIGate() {
    companion object {
        private val logTag = "[${OdfeV2NotificationUiGate::class.java.simpleName}]"

        /**
         * Each call makes a new random session id, so gates created separately get different
         * session ids, and the trigger source is always "odfe".
         */
        internal fun buildOdfeAttributes(): Attributes = Attributes().apply {
            setSessionId(UUID.randomUUID().toString())
            setProcessId(LegacyUUIDHelper().getUUID(false))
            setTriggerSource("odfe")
        }

        @JvmStatic
        fun createGate(uiConfig: UiConfig): OdfeV2NotificationUiGate {
            // The disabled subclass is returned whenever odfeEnabled is false, and it still
            // carries its own attributes for the report it sends.
            return if (uiConfig.odfeEnabled()) {
                Logger.d("$TAG createGate: OdfeV2NotificationUiGate is Enabled")
                Logger.d("$TAG createGate: odfeEnabled: ${uiConfig.odfeEnabled()}")
                OdfeV2NotificationUiGate(attributes = buildOdfeAttributes())
            } else {
                Logger.d("$TAG createGate: OdfeV2NotificationUiGate is Disabled")
                OdfeV2NotificationUiGateDisabled(attributes = buildOdfeAttributes())
            }
        }

        val TAG = logTag
    }

    /**
     * Dismisses the visible reminder first, then cancels pending alarms under the same reminder id
     * and "odfeReminder" name that scheduleOdfeReminderNotification uses.
     */
    fun cancelOdfeReminderNotification(context: Context) {
        Logger.d("$logTag cancelOdfeReminderNotification - Cancelling Reminder")

        dismissOdfeReminderNotification(
            context = context
        )

        cancelScheduledReminderAlarms(
            context,
            OdfeUtils.APPLICATION_ID_V2_REMINDER,
            "odfeReminder"
        )
    }

    fun dismissOdfeReminderNotification(context: Context) {
        Logger.d("$logTag dismissOdfeReminderNotification")
        IgniteNotificationManager.getInstance(context).dismiss(OdfeUtils.APPLICATION_ID_V2_REMINDER)
    }

    /**
     * Returns true when the user already accepted the ODFE v2 flow, opted out of it forever
     * or chose to skip the next update.
     *
     * @param context required application context
     */
    fun suppressOdfeWizardNotification(context: Context): Boolean {
        // The three checks short-circuit in order, so a user who both accepted and opted out gets
        // only the acceptance log. One OdfeHelper serves the first and third checks.
        val odfeHelper = OdfeHelper(context = context)

        return if (odfeHelper.isV2UserAcceptance()) {
            Logger.d("$logTag suppressOdfeWizardNotification: skipped due to user already accepted ODFE v2 flow")
            true
        } else if (OdfeStorageUtils(context).odfeV2OptOutForever) {
            Logger.d("$logTag suppressOdfeWizardNotification: skipped due to user already opted-out forever from the ODFE v2 flow")
            true
        } else if (odfeHelper.isOdfeV2UserSkipNextSubscription()) {
            Logger.d("$logTag suppressOdfeWizardNotification: skipped due to user choosing SkipNextUpdate for ODFE v2 flow")
            true
        } else false
    }


    /**
     * Returns without touching the counter when repost is disabled or suppressed. Otherwise it
     * bumps the shared counter and starts the onboarding notification task after the configured
     * delay.
     */
    open fun repostOdfeOnboardingNotification(context: Context, uiConfig: UiConfig, taskManager: TaskManager) {
        if (!uiConfig.odfeWizardRepostEnabled()) {
            Logger.d("$logTag repostOdfeOnboardingNotification: Skipping repost since repost is not enabled.")
            return
        }

        if (suppressOdfeWizardNotification(context)) {
            Logger.d("$logTag repostOdfeOnboardingNotification: notification is suppressed")
            return
        }

        val odfeRepostMaxCount = uiConfig.odfeWizardRepostLimit()
        // Example: with a stored count of 2, this logs "Count 3 of" the limit and then stores 3.
        val odfeCurrentRetryCount = RepostNotificationsUtils.odfeOnboardingNotificationRepostCount + 1

        Logger.d("$logTag repostOdfeOnboardingNotification: Count $odfeCurrentRetryCount of $odfeRepostMaxCount")

        RepostNotificationsUtils.odfeOnboardingNotificationRepostCount =
            RepostNotificationsUtils.odfeOnboardingNotificationRepostCount + 1

        // Overwrites any application id left in the shared attributes by an earlier call, so the
        // task is tagged with the main v2 id.
        attributes.putInt(
            "odfeApplicationIdKey",
            OdfeUtils.APPLICATION_ID_V2
        )

        // The configured delay is in seconds and is converted here, so 30 becomes 30000 ms.
        OdfeHelper(context)
            .startOdfeNotificationTaskWorker(
                attributes = attributes,
                taskManager = taskManager,
                delayMillis = TimeUnit.SECONDS.toMillis(uiConfig.odfeWizardRepostDelaySeconds())
            )
    }

    /**
     * Adds a notification opt-in check that the onboarding repost does not have. The current
     * reminder is dismissed before the counter moves, so the old one is gone before the repost is
     * queued.
     */
    open fun repostOdfeReminderNotification(context: Context, uiConfig: UiConfig) {
        if (!uiConfig.odfeReminderRepostEnabled()) {
            Logger.d("$logTag repostOdfeReminderNotification: Skipping repost since repost is not enabled.")
            return
        }

        if (!FirstBootOptOutNotificationUIGate.areNotificationsOptedIn()) {
            Logger.d("$logTag repostOdfeReminderNotification: Notifications are opted out, so this reminder notification is suppressed")
            return
        }

        if (suppressOdfeWizardNotification(context)) {
            Logger.d("$logTag repostOdfeReminderNotification: notification is suppressed")
            return
        }

        val odfeRepostMaxCount = uiConfig.odfeReminderRepostLimit()
        val odfeCurrentRetryCount: Int =
            RepostNotificationsUtils.odfeReminderNotificationRepostCount + 1

        Logger.d("$logTag repostOdfeReminderNotification: Count $odfeCurrentRetryCount of $odfeRepostMaxCount")

        dismissOdfeReminderNotification(context)

        RepostNotificationsUtils.odfeReminderNotificationRepostCount =
            RepostNotificationsUtils.odfeReminderNotificationRepostCount + 1

        // Passes the reminder id, the configured delay in seconds and the "odfe" and
        // "odfeReminder" names, matching those used to schedule and cancel the reminder.
        repostReminderNotification(
            context,
            OdfeUtils.APPLICATION_ID_V2_REMINDER,
            uiConfig.odfeReminderRepostDelaySeconds(),
            0,
            0,
            "odfe",
            "odfeReminder",
            0
        )
    }

    /**
     * Gated by the reminder feature flag rather than the repost flag, then by the same suppression
     * check the reposts use.
     */
    open fun scheduleOdfeReminderNotification(context: Context, uiConfig: UiConfig) {
        if (!uiConfig.odfeReminderNotification()) {
            Logger.d("$logTag scheduleOdfeReminderNotification: ODFE reminder notification is disabled")
            return
        }

        if (suppressOdfeWizardNotification(context)) {
            Logger.d("$logTag scheduleOdfeReminderNotification: notification is suppressed")
            return
        }

        val odfeReminderRetryInterval = uiConfig.odfeReminderRetryIntervalSeconds()
        val odfeReminderInitialDelay = uiConfig.odfeReminderInitialDelaySeconds()
        val odfeReminderRetryCount = uiConfig.odfeReminderRetryCount()

        Logger.d("$logTag scheduleOdfeReminderNotification: Scheduling a reminder at an interval: $odfeReminderRetryInterval at a delay: $odfeReminderInitialDelay")
        // The reminder id and "odfeReminder" name match cancelOdfeReminderNotification, and the
        // retry count is widened to Long for this call.
        scheduleNotification(
            context,
            OdfeUtils.APPLICATION_ID_V2_REMINDER,
            odfeReminderInitialDelay,
            odfeReminderRetryCount.toLong(),
            odfeReminderRetryInterval,
            "odfe",
            "odfeReminder",
            0L,
        )
    }

    /**
     * Stops early if initialization already happened or any v2 timer is set, so calling it again
     * while a timer runs starts nothing new.
     */
    open fun scheduleOdfeV2Task(
        context: Context,
        taskManager: TaskManager,
        applicationId: Int,
        uiConfig: UiConfig,
    ) {
        Logger.d("$logTag scheduleOdfeV2Task: started")

        val odfeHelper = OdfeHelper(context)

        if (odfeHelper.getOdfeV2InitializationHappened()) {
            Logger.d("$logTag odfe V2 initialization has happened previously and will not run again")
            return
        }

        if (odfeHelper.isAnyOdfeV2TimerSet(taskManager)) {
            Logger.d("$logTag stopping an odfe V2 timer already has a timer running.")
            return
        }

        // Stored before either branch, so both the notification task and the initializer see the
        // caller's application id.
        attributes.putInt("odfeApplicationIdKey", applicationId)

        // An accepted user gets the notification task directly; otherwise the initializer runs after a delay
        if (odfeHelper.isV2UserAcceptance()) {
            odfeHelper.startOdfeNotificationTaskWorker(attributes, taskManager)
        } else {
            // The delay stays in seconds as read from config; unlike in the onboarding repost, it
            // is not converted to milliseconds here.
            val startDelay = uiConfig.odfeInitialNotificationDelaySeconds()

            odfeHelper.startOdfeInitializer(attributes, startDelay, taskManager)
        }
    }
}
