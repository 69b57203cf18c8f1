/*
 * Stores reminder-notification schedules in the shared IgniteCommons storage and turns them back
 * into alarms. The public setters write a deadline, repeat interval, action code, type and trigger
 * source under per-reminder keys. The cancel methods reset those keys to a -1 deadline and a 0
 * action code, which boot recovery reads as disabled. After boot,
 * scheduleReminderNotificationOnBootCompleted reads the wizard and Odfe keys through two internal
 * state objects. Each object builds a broadcast PendingIntent for NotificationAlarmReceiver, and
 * scheduleAlarm hands it to AlarmManager, using an exact alarm when allowed and a 15-minute window
 * otherwise.
 */
package com.welsavel.igniteui.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.alarm.AlarmUtils
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.util.PendingIntentUtils
import com.welsavel.igniteui.notification.WizardReminderNotificationUtils.TAG
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the wizard reminder keys written by setWizardReminderNotificationDeadline and packs them
 * into the alarm intent; every call reads storage fresh, so values always reflect the latest
 * setter or cancel call.
 */
internal object WizardReminderState {
    /**
     * Epoch milliseconds for the alarm; -1L means no wizard reminder is pending, and boot recovery
     * skips the reminder on that value.
     */
    fun getDeadline() = IgniteCommons.getInstance().storage.getLong(
        "KEY_WIZARD_REMINDER_NOTIFICATION_DEAD_LINE",
        -1L
    )

    /**
     * Passed to the receiver as keyRepeatInterval; -1L when the setter was never called.
     */
    fun getDelay() = IgniteCommons.getInstance().storage.getLong(
        "KEY_WIZARD_REMINDER_NOTIFICATION_DELAY",
        -1L
    )

    /**
     * Chooses the intent branch and doubles as the PendingIntent request code; 0 means unset and
     * also disables boot recovery.
     */
    fun getActionCode()=IgniteCommons.getInstance().storage.getInt(
        "KEY_WIZARD_REMINDER_NOTIFICATION_ACTION_CODE",
        0
    )

    /**
     * An empty value is replaced by a per-action default name when the intent is built.
     */
    fun getNotificationType() = IgniteCommons.getInstance().storage
        .getString("KEY_WIZARD_REMINDER_NOTIFICATION_TYPE", "")

    /**
     * The fallback "inLife" is the same value cancelWizardReminderNotification writes back.
     */
    fun getTriggerSource() = IgniteCommons.getInstance().storage
        .getString("KEY_WIZARD_REMINDER_NOTIFICATION_TRIGGER_SOURCE", "inLife")

    /**
     * @return remaining number of times the wizard reminder notification will be shown
     */
    fun getMaxRetryCount(): Int {
        // Remaining shows are max minus displayed, for example max 3 and displayed 1 gives 2; once
        // displayed reaches max the result is 0 or negative.
        val storage = IgniteCommons.getInstance().storage
        val totalWizardNotificationCount = storage.getInt("keyWizardReminderNotificationMaxCount", 0)
        val totalReminderNotificationCount = storage.getInt("keyWizardReminderNotificationDisplayedCount", 0)

        Logger.d(
            "$TAG  $totalReminderNotificationCount / " +
                    "$totalWizardNotificationCount totalReminderNotificationCount " +
                    "for wizard reminder notification is already shown"
        )

        return totalWizardNotificationCount - totalReminderNotificationCount
    }

    fun getNotificationPendingIntent(context: Context) : PendingIntent {
        val intent = Intent(context.applicationContext, NotificationAlarmReceiver::class.java)

        // Only 700102 and 700118 fill the intent; any other code yields a PendingIntent whose
        // intent has no action and no extras.
        when (val action = getActionCode()) {
            700102 -> {

                Logger.d("$TAG getNotificationPendingIntent(): wizard reminder notification $action")

                // For 700102 an empty stored type becomes "WizardReminderNotification"; a
                // non-empty stored type is kept as is.
                val type = getNotificationType().let { if (it == "") "WizardReminderNotification" else it }
                val triggerSource = getTriggerSource()

                // The action string is part of Intent equality for PendingIntent matching, so the
                // two action codes never share one PendingIntent even with equal extras.
                intent.action = "700102"

                intent.putExtra("keyRepeatInterval", getDelay())
                intent.putExtra("keyTriggerSource", triggerSource)
                intent.putExtra("notificationType", type)
                intent.putExtra("actionCode", 700102)
                intent.putExtra("timeoutAfter", getDeadline())
                // Only this branch carries a real remaining count; the 700118 branch always sends
                // 0.
                intent.putExtra("maxRetryCount", getMaxRetryCount())
            }
            700118 -> {

                Logger.d("$TAG getNotificationPendingIntent(): wizard reminder notification $action")

                // For 700118 an empty stored type becomes "WizardNotification".
                val type = getNotificationType().let { if (it == "") "WizardNotification" else it }
                val triggerSource = getTriggerSource()

                intent.action = "700118"

                intent.putExtra("keyRepeatInterval", getDelay())
                intent.putExtra("keyTriggerSource", triggerSource)
                intent.putExtra("notificationType", type)
                intent.putExtra("actionCode", 700118)
                intent.putExtra("timeoutAfter", getDeadline())
                intent.putExtra("maxRetryCount", 0)
            }
        }

        // The request code is the stored action code, read again here; together with
        // FLAG_UPDATE_CURRENT, rescheduling the same code replaces the extras of the existing
        // PendingIntent.
        return PendingIntent.getBroadcast(
            context.applicationContext,
            getActionCode(),
            intent,
            PendingIntentUtils.processMutabilityForTheFlags(
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }
}

/**
 * Odfe counterpart of WizardReminderState, reading keys written by
 * setOdfeReminderNotificationDeadline plus a reposted flag.
 */
internal object OdfeReminderState {
    /**
     * The key spells DEADLINE without the underscore used by the wizard key; the setter and cancel
     * use this same spelling, so any rename must change all three.
     */
    fun getDeadline() = IgniteCommons.getInstance().storage.getLong(
        "KEY_ODFE_REMINDER_NOTIFICATION_DEADLINE",
        -1L
    )

    fun getDelay() = IgniteCommons.getInstance().storage.getLong(
        "KEY_ODFE_REMINDER_NOTIFICATION_DELAY",
        -1L
    )

    fun getActionCode()=IgniteCommons.getInstance().storage.getInt(
        "KEY_ODFE_REMINDER_NOTIFICATION_ACTION_CODE",
        0
    )

    fun getNotificationType() = IgniteCommons.getInstance().storage
        .getString("KEY_ODFE_REMINDER_NOTIFICATION_TYPE", "")

    /**
     * The fallback "odfe" matches the value cancelOdfeReminderNotification writes back.
     */
    fun getTriggerSource() = IgniteCommons.getInstance().storage
            .getString("KEY_ODFE_REMINDER_NOTIFICATION_TRIGGER_SOURCE", "odfe")

    /**
     * @return remaining number of time odfe reminder notification will be shown
     */
    fun getRetryCount(): Int {

        // Same arithmetic as the wizard count: max 5 and displayed 5 gives 0, and boot recovery
        // then stops 800403 reminders.
        val storage = IgniteCommons.getInstance().storage
        val totalOdfeNotificationCount = storage.getInt(
            "keyOdfeReminderNotificationMaxCount", 0
        )
        val totalReminderNotificationCount = storage.getInt(
            "keyOdfeReminderNotificationDisplayedCount", 0
        )

        Logger.d(
            "$TAG $totalReminderNotificationCount / " +
                    "$totalOdfeNotificationCount totalReminderNotificationCount " +
                    "for odfe reminder notification is already shown"
        )

        return totalOdfeNotificationCount - totalReminderNotificationCount
    }

    /**
     * Forwarded to the receiver as notificationReposted.
     */
    fun isReposted() = IgniteCommons.getInstance().storage
        .getBoolean("KEY_ODFE_REMINDER_NOTIFICATION_REPOSTED")

    fun getNotificationPendingIntent(context: Context) : PendingIntent {

        val intent = Intent(context.applicationContext, NotificationAlarmReceiver::class.java)

        // Read once so the branch choice and the request code below come from the same stored
        // value.
        val action = getActionCode()
        when (action) {
            // Both codes share one branch; the intent action is the code as text, for example
            // "800401", so each code keeps its own PendingIntent.
            800401, 800403 -> {

                Logger.d("$TAG getNotificationPendingIntent(): odfe reminder notification $action")

                // An empty stored type becomes "odfeReminder".
                val type = getNotificationType().let { if (it == "") "odfeReminder" else it }

                intent.action = action.toString()

                intent.putExtra("keyRepeatInterval", getDelay())
                intent.putExtra("keyTriggerSource", getTriggerSource())
                intent.putExtra("notificationType", type)
                intent.putExtra("actionCode", action)
                intent.putExtra("timeoutAfter", getDeadline())
                // Unlike the wizard 700118 branch, both Odfe codes pass the real remaining count.
                intent.putExtra("maxRetryCount", getRetryCount())
                intent.putExtra("notificationReposted", isReposted())
            }
        }

        // The request code is the action read once above, so it always matches the branch that
        // filled the intent. With FLAG_UPDATE_CURRENT, repeated scheduling for the same code reuses
        // one PendingIntent and refreshes its extras.
        return PendingIntent.getBroadcast(
            context.applicationContext,
            action,
            intent,
            PendingIntentUtils.processMutabilityForTheFlags(
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }
}

/**
 * Public entry point: setters and cancels that write reminder state, boot-time rescheduling, and
 * the alarm helper shared by the state objects.
 */
object WizardReminderNotificationUtils {

    /**
     * Evaluates to "[WizardReminderNotificationUtils]" and is imported by the two state objects
     * for their log lines.
     */
    @JvmField
    val TAG = "[${WizardReminderNotificationUtils::class.java.simpleName}]"

    // region Public Methods
    @JvmStatic
    fun setOdfeReminderNotificationDeadline(notificationDeadline: Long,
                                            notificationInterval: Long,
                                            actionCode:Int,
                                            type: String = "",
                                            triggerSource: String = "",
                                            isReposted: Boolean = false) {
        // Writes six keys one by one; a reader running between writes can see a mix of old and new
        // values.
        Logger.d("$TAG setOdfeReminderNotificationDeadline(): $notificationDeadline isReposted: $isReposted")
        val storage = IgniteCommons.getInstance().storage

        storage.set(
            "KEY_ODFE_REMINDER_NOTIFICATION_DEADLINE",
            notificationDeadline
        )

        storage.set(
            "KEY_ODFE_REMINDER_NOTIFICATION_DELAY",
            notificationInterval
        )

        storage.set(
            "KEY_ODFE_REMINDER_NOTIFICATION_ACTION_CODE",
            actionCode
        )

        storage.set(
            "KEY_ODFE_REMINDER_NOTIFICATION_TYPE",
            type
        )

        storage.set(
            "KEY_ODFE_REMINDER_NOTIFICATION_TRIGGER_SOURCE",
            triggerSource
        )

        storage.set(
            "KEY_ODFE_REMINDER_NOTIFICATION_REPOSTED",
            isReposted
        )
    }

    /**
     * Same write pattern as the wizard setter but under OPT_IN_FOTA keys, and without a reposted
     * flag.
     */
    @JvmStatic
    fun setOptInFotaReminderNotificationDeadline(notificationDeadline: Long,
                                                 notificationInterval: Long,
                                                 actionCode:Int,
                                                 type: String = "",
                                                 triggerSource: String = "") {
        Logger.d("$TAG setOptInFotaReminderNotificationDeadline():  $notificationDeadline")
        val storage = IgniteCommons.getInstance().storage

        storage.set(
            "KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_DEAD_LINE",
            notificationDeadline
        )

        storage.set(
            "KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_DELAY",
            notificationInterval
        )

        storage.set(
            "KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_ACTION_CODE",
            actionCode
        )

        storage.set(
            "KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_TYPE",
            type
        )

        storage.set(
            "KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_TRIGGER_SOURCE",
            triggerSource
        )
    }

    /**
     * The actionCode stored here decides which intent branch WizardReminderState builds, so only
     * 700102 or 700118 produce a filled intent.
     */
    @JvmStatic
    fun setWizardReminderNotificationDeadline(notificationDeadline: Long,
                                              notificationInterval: Long,
                                              actionCode:Int,
                                              type: String = "",
                                              triggerSource: String = "") {
        Logger.d("$TAG setWizardReminderNotificationDeadline():  $notificationDeadline")
        val storage = IgniteCommons.getInstance().storage

        storage.set(
            "KEY_WIZARD_REMINDER_NOTIFICATION_DEAD_LINE",
            notificationDeadline
        )

        storage.set(
            "KEY_WIZARD_REMINDER_NOTIFICATION_DELAY",
            notificationInterval
        )

        storage.set(
            "KEY_WIZARD_REMINDER_NOTIFICATION_ACTION_CODE",
            actionCode
        )

        storage.set(
            "KEY_WIZARD_REMINDER_NOTIFICATION_TYPE",
            type
        )

        storage.set(
            "KEY_WIZARD_REMINDER_NOTIFICATION_TRIGGER_SOURCE",
            triggerSource
        )
    }

    /**
     * Setting the deadline to -1L and the action code to 0 is what makes boot recovery treat the
     * Odfe reminder as off; the other keys go back to their reader defaults.
     */
    @JvmStatic
    fun cancelOdfeReminderNotification() {
        Logger.d("$TAG cancelOdfeReminderNotification()")
        val storage = IgniteCommons.getInstance().storage

        storage.set("KEY_ODFE_REMINDER_NOTIFICATION_DEADLINE", -1L)
        storage.set("KEY_ODFE_REMINDER_NOTIFICATION_DELAY", 0)
        storage.set("KEY_ODFE_REMINDER_NOTIFICATION_ACTION_CODE", 0)
        storage.set("KEY_ODFE_REMINDER_NOTIFICATION_TYPE", "")
        storage.set("KEY_ODFE_REMINDER_NOTIFICATION_TRIGGER_SOURCE", "odfe")
        storage.set("KEY_ODFE_REMINDER_NOTIFICATION_REPOSTED", false)
    }

    @JvmStatic
    fun cancelWizardReminderNotification() {
        val storage = IgniteCommons.getInstance().storage

        // The -1L deadline and the 0 action code each make boot recovery skip the wizard reminder.
        storage.set("KEY_WIZARD_REMINDER_NOTIFICATION_DEAD_LINE", -1L)
        storage.set("KEY_WIZARD_REMINDER_NOTIFICATION_DELAY", 0)
        storage.set("KEY_WIZARD_REMINDER_NOTIFICATION_ACTION_CODE", 0)
        storage.set("KEY_WIZARD_REMINDER_NOTIFICATION_TYPE", "")
        storage.set("KEY_WIZARD_REMINDER_NOTIFICATION_TRIGGER_SOURCE", "inLife")
    }

    @JvmStatic
    fun cancelOptInFotaReminderNotification() {
        val storage = IgniteCommons.getInstance().storage

        storage.set("KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_DEAD_LINE", -1L)
        storage.set("KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_DELAY", 0)
        storage.set("KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_ACTION_CODE", 0)
        storage.set("KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_TYPE", "")
        // Resets the trigger source to "inLife", the same value the wizard cancel uses.
        storage.set("KEY_OPT_IN_FOTA_REMINDER_NOTIFICATION_TRIGGER_SOURCE", "inLife")
    }

    /**
     * used to recover the alarms after boot completed
     * @param context
     */
    @JvmStatic
    fun scheduleReminderNotificationOnBootCompleted(context: Context) {

        Logger.d("$TAG scheduleReminderNotificationOnBootCompleted(): will try to reschedule notifications")

        // One try covers both blocks, so an exception in the wizard block also skips the Odfe
        // block.
        try {
            // scheduling WizardReminderState
            run {
                val deadline = WizardReminderState.getDeadline()
                // Both a deadline and a non-zero action code are needed; either reset value alone
                // marks the reminder as off.
                if (deadline != -1L && WizardReminderState.getActionCode() != 0){

                    // Only 700102 is limited by remaining retries; 700118 is rescheduled whenever
                    // deadline and code are set. A deadline already in the past is still passed
                    // on, and AlarmManager fires such an alarm right away.
                    if (WizardReminderState.getActionCode() == 700102
                        && WizardReminderState.getMaxRetryCount() <= 0) {
                        Logger.d("$TAG All wizard reminder notifications including the retries are shown. So not scheduling notification anymore.")
                    } else {
                        scheduleAlarm(
                            context = context,
                            deadline = deadline,
                            pendingIntent = WizardReminderState.getNotificationPendingIntent(
                                context = context
                            )
                        )
                    }

                }
                else {
                    Logger.d("$TAG scheduleReminderNotificationOnBootCompleted(): Wizard Reminder notification not enabled or already shown")
                }
            }

            // scheduling OdfeReminderState
            run {
                val deadline = OdfeReminderState.getDeadline()
                if (deadline != -1L && OdfeReminderState.getActionCode() != 0){
                    // Only 800403 checks remaining retries; 800401 is rescheduled whenever
                    // deadline and code are set.
                    if (OdfeReminderState.getActionCode() == 800403
                        && OdfeReminderState.getRetryCount() <= 0) {
                        Logger.d("$TAG All ODFE reminder notifications including the retries are shown. So not scheduling notification anymore.")
                    } else {
                        scheduleAlarm(
                            context = context,
                            deadline = deadline,
                            pendingIntent = OdfeReminderState.getNotificationPendingIntent(
                                context = context
                            )
                        )
                    }
                }
                else {
                    Logger.d("$TAG scheduleReminderNotificationOnBootCompleted(): ODFE Reminder notification not enabled or already shown")
                }
            }
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so the caller always returns normally.
            Logger.e("$TAG scheduleReminderNotificationOnBootCompleted(): unexpected error", e)
        }
    }
    // endregion

    /**
     * @param milliSeconds date Number
     * @return in iso format
     */
    fun formatIsoDate(milliSeconds: Long): String {
        // Example: 0 formats as "1970-01-01T00:00:00Z".
        Logger.d("$TAG millisecondsToIsoDate  $milliSeconds")
        // The trailing Z is quoted, so it is printed as a literal letter, and the time is
        // formatted in UTC to match it.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        // DateFormat.format accepts a Number and reads it as epoch milliseconds, so the Long needs
        // no Date wrapper.
        return formatter.format(milliSeconds)
    }

    fun scheduleAlarm(context: Context, deadline: Long, pendingIntent: PendingIntent) {
        // Both the wizard and the Odfe paths end here, each passing its own PendingIntent and
        // stored deadline.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // As the log messages show, the first callback runs when exact alarms are allowed and the
        // second runs when they are not; each receives the AlarmManager as it.
        AlarmUtils.canScheduleExactAlarmForAlarmManager(
            alarmManager,
            {
                Logger.d(
                    "$TAG scheduleReminder(): scheduling notification alarm: " +
                            formatIsoDate(deadline)
                )

                // RTC_WAKEUP reads the deadline as wall-clock epoch milliseconds and wakes the
                // device when it fires.
                it.setExact(
                    AlarmManager.RTC_WAKEUP,
                    deadline,
                    pendingIntent
                )
            },
            {
                Logger.d(
                    "$TAG scheduleReminder(): ScheduleExactAlarm not supported scheduling in setWindow"
                )

                // The alarm may fire anywhere from the deadline to 15 minutes after it.
                it.setWindow(
                    AlarmManager.RTC_WAKEUP,
                    deadline,
                    (1000 * 60 * 15).toLong(),
                    pendingIntent
                )
            }
        )
    }
}
