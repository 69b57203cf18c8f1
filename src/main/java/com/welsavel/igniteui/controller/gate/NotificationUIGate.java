/*
 * Schedules, reposts and cancels reminder alarms that fire a broadcast to
 * NotificationAlarmReceiver. The action code is both the PendingIntent request code and the intent
 * action, so each code has one pending alarm. scheduleNotification and repostReminderNotification
 * decide on permission first: if a prompt should be shown, they open it and register a listener
 * that later calls the matching IfPermitted method, which re-checks that notifications are enabled
 * before calling scheduleNotificationAlarm or repostNotificationAlarm. In those two methods,
 * action codes 700102, 800122 and 800403 record deadlines through WizardReminderNotificationUtils.
 * scheduleNotificationAlarm also keeps per-type maximum and displayed counts in IgniteStorage and
 * stops once they are used up, while other codes get an exact alarm with a windowed fallback. Both
 * methods report a scheduled event when a trigger source is given.
 */
package com.welsavel.igniteui.controller.gate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.alarm.AlarmUtils;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManagerHelper;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.storage.IgniteStorage;
import com.welsavel.ignite.util.PendingIntentUtils;
import com.welsavel.igniteui.fota.OptInFotaUtils;
import com.welsavel.igniteui.notification.WizardReminderNotificationUtils;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.reporting.source.SourceUtil;
import com.welsavel.igniteui.util.MRWizardThrottleUtils;
import com.welsavel.igniteui.util.RepostNotificationsUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import unnamed.WindowedAlarmFallback;

public abstract class NotificationUIGate {
    /**
     * Log prefix, for example "[NotificationUIGate] ", built from the class's simple name.
     */
    public static final String TAG = "[" + NotificationUIGate.class.getSimpleName() + "] ";
    /**
     * Name of a boolean extra; only repostNotificationAlarm puts it (as true), so broadcasts set
     * by scheduleNotificationAlarm do not carry it.
     */
    public static final String NOTIFICATION_REPOSTED = "notificationReposted";

    // Entry point used by the windowed-alarm fallback callback.
    public static Unit runWindowedAlarm(int actionCode, AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent, AlarmManager callbackManager) {
        return setWindowedAlarm(actionCode, alarmManager, triggerAtMillis, pendingIntent, callbackManager);
    }

    public static Unit setWindowedAlarm(int actionCode, android.app.AlarmManager alarmManager, long triggerAtMillis, android.app.PendingIntent pendingIntent, android.app.AlarmManager callbackManager) {
        Logger.d(TAG + "scheduling alarm for action: " + actionCode + "with setWindow of 15 min ");
        // Type 0 is AlarmManager.RTC_WAKEUP, so triggerAtMillis is wall-clock epoch time and the
        // device is woken; 900000 ms is 15 minutes, so delivery may come anywhere from
        // triggerAtMillis to 15 minutes later.
        alarmManager.setWindow(0, triggerAtMillis, 900000, pendingIntent);
        return null;
    }

    /**
     * Formats epoch milliseconds for log lines in the default time zone with a fixed US locale,
     * for example 0 gives "1970-01-01 00:00:00.000" when the zone is UTC; a new formatter is built
     * on each call.
     */
    public String HumanReadableDate(long l) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US).format(java.lang.Long.valueOf(l));
    }

    public static Unit setExactAlarm(long triggerAtMillis, android.app.PendingIntent pendingIntent, android.app.AlarmManager alarmManager) {
        // Exact RTC_WAKEUP alarm at wall-clock time triggerAtMillis; scheduleNotificationAlarm
        // passes this in as its exact-alarm callback.
        alarmManager.setExact(0, triggerAtMillis, pendingIntent);
        return null;
    }

    /**
     * Cancels both the alarm and its PendingIntent for an action code. The intent is rebuilt with
     * the same component, action and request code used when scheduling, which is what
     * PendingIntent matching compares (extras are ignored), so getBroadcast returns the existing
     * PendingIntent rather than a distinct one.
     */
    public void cancelScheduledReminderAlarms(Context context, int actionCode, String notificationType) {
        Logger.d("cancelScheduledAlarms PendingIntent ACTION = " + actionCode + " Notification type = " + notificationType);
        Intent intent = new Intent(context.getApplicationContext(), NotificationAlarmReceiver.class);
        intent.setAction(java.lang.Integer.toString(actionCode));
        PendingIntent receiver = PendingIntent.getBroadcast(context.getApplicationContext(), actionCode, intent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager service = (AlarmManager) context.getApplicationContext().getSystemService("alarm");
        service.cancel(receiver);
        // Only the wizard and ODFE reminder codes also call their WizardReminderNotificationUtils
        // cancel helper; every other code, 800122 included, only loses its alarm here.
        boolean isWizardReminder = actionCode == 700102;
        boolean isOdfeReminder = actionCode == 800403;
        if (isWizardReminder) {
            WizardReminderNotificationUtils.cancelWizardReminderNotification();
        } else if (isOdfeReminder) {
            WizardReminderNotificationUtils.cancelOdfeReminderNotification();
        }
        // Cancelling the PendingIntent itself after AlarmManager.cancel invalidates it, so a later
        // getBroadcast with the same request code and action creates a fresh one.
        receiver.cancel();
    }

    /**
     * Permission re-check used by the prompt listener in scheduleNotification: the user may have
     * denied or dismissed the prompt, so the alarm is set only if notifications are enabled when
     * the callback runs.
     */
    public final void scheduleNotificationIfPermitted(Context context, int actionCode, long initialDelay, long maxRetryCount, long reminderRepetitionInterval, String triggerSource, String notificationType, long timeoutAfter) {
        if (IgniteNotificationManagerHelper.Companion.checkNotificationsAreEnabled(context)) {
            scheduleNotificationAlarm(context, actionCode, initialDelay, maxRetryCount, reminderRepetitionInterval, triggerSource, notificationType, timeoutAfter);
            return;
        }
        Logger.d(TAG + ": scheduleNotification: user haven't granted notification permission, not showing notification");
    }

    /**
     * Builds the alarm broadcast and sets it. initialDelay and reminderRepetitionInterval are in
     * seconds and are multiplied by 1000 to get epoch-millisecond trigger times.
     */
    public final void scheduleNotificationAlarm(Context context, int actionCode, long initialDelay, final long maxRetryCount, long reminderRepetitionInterval, String triggerSource, String notificationType, long timeoutAfter) {
        Logger.d(TAG + "scheduleNotification ACTION = " + actionCode + " Notification type = " + notificationType);
        boolean isWizardReminder = actionCode == 700102;
        boolean isOptInFotaReminder = actionCode == 800122;
        boolean isOdfeReminder = actionCode == 800403;
        // A wizard reminder that is still pending is left as it is, so a repeated call neither
        // moves its trigger time nor rewrites its stored maximum.
        if (isWizardReminder && NotificationAlarmReceiver.isPendingIntentScheduled(context, actionCode)) {
            Logger.d(TAG + "Skipped notification scheduling for action: " + actionCode + " due to it being already scheduled and not yet shown");
            return;
        }
        Intent intent = new Intent(context.getApplicationContext(), NotificationAlarmReceiver.class);
        intent.setAction(java.lang.Integer.toString(actionCode));
        // Every scheduling input travels as an extra; with FLAG_UPDATE_CURRENT, an existing
        // PendingIntent for the same code has its extras replaced by these.
        intent.putExtra("keyRepeatInterval", reminderRepetitionInterval);
        intent.putExtra("keyTriggerSource", triggerSource);
        intent.putExtra("notificationType", notificationType);
        intent.putExtra("actionCode", actionCode);
        intent.putExtra("timeoutAfter", timeoutAfter);
        intent.putExtra("maxRetryCount", maxRetryCount);
        // Total notifications allowed are the first one plus the retries; the int cast applies
        // before the +1, so maxRetryCount 3 gives 4.
        final int intMaxRetryCount = (int) maxRetryCount + 1;
        Logger.d(TAG + "maxRetryCount for " + notificationType + " = " + intMaxRetryCount);
        IgniteStorage storage = IgniteCommons.getInstance().getStorage();
        PendingIntent receiver = PendingIntent.getBroadcast(context.getApplicationContext(), actionCode, intent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager service = (AlarmManager) context.getApplicationContext().getSystemService("alarm");
        // Default trigger time is now plus initialDelay seconds, for example initialDelay 30 gives
        // now + 30000 ms.
        final long initialTriggerTimeInMillis = System.currentTimeMillis() + (initialDelay * 1000);
        long alarmTriggerTimeInMillis = initialTriggerTimeInMillis;
        // Counted reminder path for the three reminder codes; each type has its own maximum and
        // displayed-count keys in IgniteStorage.
        if (isWizardReminder || isOptInFotaReminder || isOdfeReminder) {
            int totalReminderNotificationCount;
            if (isOptInFotaReminder) {
                // The maximum is written before the exhaustion check below, so it is stored even
                // when nothing ends up scheduled.
                storage.set("keyOptInFotaReminderNotificationMaxCount", intMaxRetryCount);
                totalReminderNotificationCount = storage.getInt("keyOptInFotaReminderNotificationDisplayedCount", 0);
            } else if (isOdfeReminder) {
                storage.set("keyOdfeReminderNotificationMaxCount", intMaxRetryCount);
                totalReminderNotificationCount = storage.getInt("keyOdfeReminderNotificationDisplayedCount", 0);
            } else {
                storage.set("keyWizardReminderNotificationMaxCount", intMaxRetryCount);
                totalReminderNotificationCount = storage.getInt("keyWizardReminderNotificationDisplayedCount", 0);
                Logger.d(TAG + "Scheduling Reminder Notification, So clearing Wizard Throttle");
                // Only the wizard branch clears the throttle here; repostNotificationAlarm clears
                // it for all three reminder types.
                MRWizardThrottleUtils.INSTANCE.clearWizardThrottleTime();
            }
            Logger.d(TAG + totalReminderNotificationCount + "/" + intMaxRetryCount + " totalReminderNotificationCount for " + notificationType + " is already shown ");
            // Example: a maximum of 4 with 1 already displayed leaves 3; with 4 or more displayed,
            // the result is 0 or negative and the reminder stops below.
            int remainingReminderNotificationCount = intMaxRetryCount - totalReminderNotificationCount;
            // Once any reminder of this type has been displayed, the next one waits the repetition
            // interval instead of the initial delay. initialDelay is overwritten so the timestamps
            // and deadline below use the interval too, for example interval 3600 gives now +
            // 3600000 ms.
            if (totalReminderNotificationCount > 0) {
                Logger.d(TAG + "Initial notification has been shown already for " + notificationType + ". So going to show only retry notification with retry delay instead of initial delay");
                alarmTriggerTimeInMillis = System.currentTimeMillis() + (reminderRepetitionInterval * 1000);
                initialDelay = reminderRepetitionInterval;
            }
            // When exhausted, the type's notification is cancelled through its helper and the
            // PendingIntent is cancelled; returning here also skips the reporting and the 700118
            // handling below.
            if (remainingReminderNotificationCount <= 0) {
                Logger.d(TAG + "All reminder notifications including the retries are shown for " + notificationType + ". So not scheduling notification anymore");
                if (isOptInFotaReminder) {
                    WizardReminderNotificationUtils.cancelOptInFotaReminderNotification();
                } else if (isOdfeReminder) {
                    WizardReminderNotificationUtils.cancelOdfeReminderNotification();
                } else {
                    WizardReminderNotificationUtils.cancelWizardReminderNotification();
                }
                receiver.cancel();
                return;
            }
            Logger.d(TAG + remainingReminderNotificationCount + " is remaining for " + notificationType);
            Logger.d(TAG + "scheduling repeating alarm for action: " + actionCode + " at " + HumanReadableDate(alarmTriggerTimeInMillis));
            // Type 0 is RTC_WAKEUP; set() lets the system defer or batch delivery, and setting the
            // same PendingIntent again replaces any earlier alarm for this code.
            service.set(0, alarmTriggerTimeInMillis, receiver);
            // Logs the planned times for the remaining count, which is at least 1 at this point,
            // as generateAlarmTimeStamps requires.
            generateAlarmTimeStamps(initialDelay, reminderRepetitionInterval, remainingReminderNotificationCount);
            // Records the deadline from the chosen trigger time and the possibly replaced
            // initialDelay; the ODFE call passes false here and true from repostNotificationAlarm.
            if (isOptInFotaReminder) {
                WizardReminderNotificationUtils.setOptInFotaReminderNotificationDeadline(alarmTriggerTimeInMillis, initialDelay, actionCode, notificationType, triggerSource);
            } else if (isOdfeReminder) {
                WizardReminderNotificationUtils.setOdfeReminderNotificationDeadline(alarmTriggerTimeInMillis, initialDelay, actionCode, notificationType, triggerSource, false);
            } else {
                WizardReminderNotificationUtils.setWizardReminderNotificationDeadline(alarmTriggerTimeInMillis, initialDelay, actionCode, notificationType, triggerSource);
            }
        } else {
            Logger.d(TAG + "scheduling alarm for action: " + actionCode + " at " + HumanReadableDate(initialTriggerTimeInMillis));
            // Non-reminder codes give AlarmUtils two options: a callback that calls setExactAlarm
            // with the AlarmManager it is handed, and a WindowedAlarmFallback built from the same
            // code, manager, time and PendingIntent.
            AlarmUtils.INSTANCE.canScheduleExactAlarmForAlarmManager(service,
                    manager -> setExactAlarm(initialTriggerTimeInMillis, receiver, manager),
                    new WindowedAlarmFallback(actionCode, service, initialTriggerTimeInMillis, receiver));
        }
        // Reporting runs only for a non-empty trigger source; TextUtils.isEmpty treats null as
        // empty, so a null source also skips it.
        if (!android.text.TextUtils.isEmpty(triggerSource)) {
            Map<String, Object> propertiesMap = new HashMap<>();
            propertiesMap.put("notificationType", notificationType);
            // Extra report properties depend on the type; every code other than 800122 and 800403,
            // wizard reminders included, gets repost metadata.
            if (isOptInFotaReminder) {
                OptInFotaUtils.addOptInFotaMetadata(notificationType, propertiesMap);
            } else if (isOdfeReminder) {
                new OdfeHelper(context).addOdfeMetadata(notificationType, propertiesMap, actionCode);
            } else {
                RepostNotificationsUtils.INSTANCE.addRepostMetadata(propertiesMap, notificationType);
            }
            Source source = SourceUtil.getSource(notificationType);
            Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.NotificationUIGateNotificationScheduledEvent(triggerSource, context.getPackageName(), propertiesMap), source);
        }
        // Code 700118 skips the counted path, so alarmTriggerTimeInMillis still equals
        // initialTriggerTimeInMillis and the wizard deadline is set from now + initialDelay; the
        // stored flag marks this trigger as already scheduled.
        if (actionCode == 700118) {
            storage.set("keyWizardFlowTriggerNotificationAlreadyScheduled", Boolean.TRUE);
            WizardReminderNotificationUtils.setWizardReminderNotificationDeadline(alarmTriggerTimeInMillis, initialDelay, actionCode, notificationType, triggerSource);
        }
    }

    /**
     * Returns count trigger times in epoch ms, logging each: the first at now +
     * initialDelaySeconds, and each later one retryIntervalSeconds after the previous. For
     * example, arguments 60, 3600 and 3 give now+60000, now+3660000 and now+7260000. count must be
     * at least 1 because slot 0 is always written; a count of 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public long[] generateAlarmTimeStamps(long initialDelaySeconds, long retryIntervalSeconds, int count) {
        long[] timestamps = new long[count];
        timestamps[0] = System.currentTimeMillis() + (initialDelaySeconds * 1000);
        Logger.d(TAG + "Alarm periods initial time " + HumanReadableDate(timestamps[0]));
        for (int index = 1; index < count; index++) {
            timestamps[index] = timestamps[index - 1] + (retryIntervalSeconds * 1000);
            Logger.d(TAG + "Alarm periods retry times " + HumanReadableDate(timestamps[index]));
        }
        return timestamps;
    }

    /**
     * Entry point for scheduling; the prompt check comes first. When a prompt should be shown, the
     * prompt activity opens and scheduling is deferred to a listener that calls
     * scheduleNotificationIfPermitted after the user interacts. Otherwise notifications must
     * already be enabled, or the request is dropped with a log.
     */
    public void scheduleNotification(final Context context, final int actionCode, final long initialDelay, final long maxRetryCount, final long reminderRepetitionInterval, final String triggerSource, final String notificationType, final long timeoutAfter) {
        final NotificationUIGate notificationUIGate = this;
        if (IgniteNotificationManagerHelper.Companion.shouldShowNotificationPrompt(context)) {
            Logger.d(TAG + "displayNotification: showing prompt to user");
            IgniteNotificationManagerHelper.Companion.openNotificationPromptActivity(context);
            IgniteNotificationManagerHelper.Companion.getInstance().addUserInteractedWithNotificationPromptListener(
                    () -> notificationUIGate.scheduleNotificationIfPermitted(context, actionCode, initialDelay, maxRetryCount, reminderRepetitionInterval, triggerSource, notificationType, timeoutAfter));
            return;
        }
        if (!IgniteNotificationManagerHelper.Companion.checkNotificationsAreEnabled(context)) {
            Logger.d(TAG + ": scheduleNotification: no permissions to show notification, not showing notification");
            return;
        }
        notificationUIGate.scheduleNotificationAlarm(context, actionCode, initialDelay, maxRetryCount, reminderRepetitionInterval, triggerSource, notificationType, timeoutAfter);
    }

    /**
     * Permission re-check used by the listener that repostReminderNotification registers; it gates
     * the same way as scheduleNotificationIfPermitted but ends in repostNotificationAlarm.
     */
    public final void repostNotificationIfPermitted(Context context, int actionCode, long initialDelay, long maxRetryCount, long reminderRepetitionInterval, String triggerSource, String notificationType, long timeoutAfter) {
        if (IgniteNotificationManagerHelper.Companion.checkNotificationsAreEnabled(context)) {
            repostNotificationAlarm(context, actionCode, initialDelay, maxRetryCount, reminderRepetitionInterval, triggerSource, notificationType, timeoutAfter);
            return;
        }
        Logger.d(TAG + ": scheduleNotification: user haven't granted notification permission, not showing notification");
    }

    /**
     * Re-arms a reminder without the counting rules of scheduleNotificationAlarm: no maximum is
     * stored, no displayed count is read, and the alarm always uses initialDelay.
     */
    public final void repostNotificationAlarm(Context context, int actionCode, long initialDelay, long maxRetryCount, long reminderRepetitionInterval, String triggerSource, String notificationType, long timeoutAfter) {
        Logger.d(TAG + "scheduleNotification ACTION = " + actionCode + " Notification type = " + notificationType);
        boolean isWizardReminder = actionCode == 700102;
        boolean isOptInFotaReminder = actionCode == 800122;
        boolean isOdfeReminder = actionCode == 800403;
        // Same guard as in scheduling: a still-pending wizard reminder is not replaced.
        if (isWizardReminder && NotificationAlarmReceiver.isPendingIntentScheduled(context, actionCode)) {
            Logger.d(TAG + "Skipped notification scheduling for action: " + actionCode + " due to it being already scheduled and not yet shown");
            return;
        }
        Intent intent = new Intent(context.getApplicationContext(), NotificationAlarmReceiver.class);
        intent.setAction(Integer.toString(actionCode));
        intent.putExtra("keyRepeatInterval", reminderRepetitionInterval);
        intent.putExtra("keyTriggerSource", triggerSource);
        intent.putExtra("notificationType", notificationType);
        intent.putExtra("actionCode", actionCode);
        intent.putExtra("timeoutAfter", timeoutAfter);
        intent.putExtra("maxRetryCount", maxRetryCount);
        // Marks this broadcast as a repost; the other extras match the ones
        // scheduleNotificationAlarm sets.
        intent.putExtra(NOTIFICATION_REPOSTED, true);
        PendingIntent receiver = PendingIntent.getBroadcast(context.getApplicationContext(), actionCode, intent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        // Only the three reminder codes get an alarm here; for any other code nothing is set, and
        // only the report below may run.
        if (isWizardReminder || isOptInFotaReminder || isOdfeReminder) {
            Logger.d(TAG + "Scheduling Reminder Notification, So clearing Wizard Throttle");
            // Unlike in scheduleNotificationAlarm, the throttle is cleared for all three reminder
            // types, not only the wizard one.
            MRWizardThrottleUtils.INSTANCE.clearWizardThrottleTime();
            // For example, initialDelay 600 gives now + 600000 ms.
            long repostedNotificationTime = System.currentTimeMillis() + (initialDelay * 1000);
            Logger.d(TAG + "scheduling repeating alarm for action: " + actionCode + " at " + HumanReadableDate(repostedNotificationTime));
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).set(0, repostedNotificationTime, receiver);
            if (isOptInFotaReminder) {
                WizardReminderNotificationUtils.setOptInFotaReminderNotificationDeadline(repostedNotificationTime, initialDelay, actionCode, notificationType, triggerSource);
            } else if (isOdfeReminder) {
                // Passes true here, where scheduleNotificationAlarm passes false in the same ODFE
                // deadline call.
                WizardReminderNotificationUtils.setOdfeReminderNotificationDeadline(repostedNotificationTime, initialDelay, actionCode, notificationType, triggerSource, true);
            } else {
                WizardReminderNotificationUtils.setWizardReminderNotificationDeadline(repostedNotificationTime, initialDelay, actionCode, notificationType, triggerSource);
            }
        }
        // Reporting matches scheduleNotificationAlarm: it runs only for a non-empty trigger source
        // and picks metadata by type.
        if (!android.text.TextUtils.isEmpty(triggerSource)) {
            Map<String, Object> propertiesMap = new HashMap<>();
            propertiesMap.put("notificationType", notificationType);
            if (isOptInFotaReminder) {
                OptInFotaUtils.addOptInFotaMetadata(notificationType, propertiesMap);
            } else if (isOdfeReminder) {
                new OdfeHelper(context).addOdfeMetadata(notificationType, propertiesMap, actionCode);
            } else {
                RepostNotificationsUtils.INSTANCE.addRepostMetadata(propertiesMap, notificationType);
            }
            Source source = SourceUtil.getSource(notificationType);
            Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.NotificationUIGateNotificationScheduledEvent(triggerSource, context.getPackageName(), propertiesMap), source);
        }
    }

    /**
     * Repost entry point, using the same prompt-then-permission order as scheduleNotification but
     * ending in repostNotificationIfPermitted or repostNotificationAlarm.
     */
    public void repostReminderNotification(final Context context, final int actionCode, final long initialDelay, final long maxRetryCount, final long reminderRepetitionInterval, final String triggerSource, final String notificationType, final long timeoutAfter) {
        final NotificationUIGate notificationUIGate = this;
        if (IgniteNotificationManagerHelper.Companion.shouldShowNotificationPrompt(context)) {
            Logger.d(TAG + "displayNotification: showing prompt to user");
            IgniteNotificationManagerHelper.Companion.openNotificationPromptActivity(context);
            IgniteNotificationManagerHelper.Companion.getInstance().addUserInteractedWithNotificationPromptListener(
                    () -> notificationUIGate.repostNotificationIfPermitted(context, actionCode, initialDelay, maxRetryCount, reminderRepetitionInterval, triggerSource, notificationType, timeoutAfter));
            return;
        }
        if (!IgniteNotificationManagerHelper.Companion.checkNotificationsAreEnabled(context)) {
            Logger.d(TAG + ": scheduleNotification: no permissions to show notification, not showing notification");
            return;
        }
        notificationUIGate.repostNotificationAlarm(context, actionCode, initialDelay, maxRetryCount, reminderRepetitionInterval, triggerSource, notificationType, timeoutAfter);
    }

    /**
     * Storage and extra key names. The methods above spell the same strings as literals, so
     * renaming a value here does not change what they read or write.
     */
    public static final String ODFE_REMINDER_DISPLAYED_NOTIFICATION_COUNT = "keyOdfeReminderNotificationDisplayedCount";
    public static final String WIZARD_TRIGGER_NOTIFICATION_SCHEDULED = "keyWizardFlowTriggerNotificationAlreadyScheduled";
    public static final String WIZARD_REMINDER_DISPLAYED_NOTIFICATION_COUNT = "keyWizardReminderNotificationDisplayedCount";
    public static final String WIZARD_REMINDER_MAX_NOTIFICATION_COUNT = "keyWizardReminderNotificationMaxCount";
    public static final String OPT_IN_FOTA_REMINDER_DISPLAYED_NOTIFICATION_COUNT = "keyOptInFotaReminderNotificationDisplayedCount";
    public static final String ODFE_REMINDER_MAX_NOTIFICATION_COUNT = "keyOdfeReminderNotificationMaxCount";
    public static final String OPT_IN_FOTA_REMINDER_MAX_NOTIFICATION_COUNT = "keyOptInFotaReminderNotificationMaxCount";
    public static final String MAX_RETRY_COUNT = "maxRetryCount";
}
