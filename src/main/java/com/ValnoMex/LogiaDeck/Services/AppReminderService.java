package com.ValnoMex.LogiaDeck.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ValnoMex.LogiaDeck.DataModel.AppReminderParams;
import com.ValnoMex.LogiaDeck.Database.DB;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType;
import com.welsavel.ignite.notification.IgniteNotification;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.util.PendingIntentUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * AppReminderService is responsible for scheduling app reminder alarms
 */
public class AppReminderService extends JobIntentService {

    /**
     * Logger tag
     */
    public static final String LOG_TAG = "[" + AppReminderService.class.getSimpleName() + "] ";

    /**
     * Intent extra key telling whether a notification is to be shown
     */
    public static final String SHOW_NOTIFICATION = "ShowNotification";

    /**
     * wait until first reminder, in minutes
     *
     * @hide
     */
    public int reminderWaitingPeriod;

    /**
     * Time to display notifications in 24hrs format
     *
     * @hide
     */
    public int timeToDisplay;

    /**
     * Max number of reminders to show per day
     *
     * @hide
     */
    public int appsPerDay;

    /**
     * Gap(time) between two notifications in min
     *
     * @hide
     */
    public int notificationInterval;

    /**
     * List of notification for app reminder
     *
     * @hide
     */
    public ArrayList notOpenedAppIds;
    public AppReminderParams reminderParams;


    /**
     * Enqueue work to Scheduler
     *
     * @param context Application context
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService expects the same job id for every enqueue of this class, so 2000 must
        // stay fixed.
        JobIntentService.enqueueWork(context, new ComponentName(context.getPackageName(), AppReminderService.class.getName()), 2000, intent);

    }

    /**
     * load reminder params
     */
    public final boolean loadReminderParams() {
        AppDataHandler normalAppDataHandler =
                AppDataManager.getNormalAppDataHandler(IgniteCommons.getInstance().getContext());
        AppReminderParams remindersParams = normalAppDataHandler.getApplicationsApiInterface()
                .getAppReminderParams();
        // The field is assigned even when false is returned below, so it may hold incomplete
        // params.
        reminderParams = remindersParams;
        // A null params object or either null sub-part stops all scheduling for this run.
        if (remindersParams == null || remindersParams.ReminderNotification == null ||
                remindersParams.ReminderDialog == null) {
            return false; //something is wrong!
        }
        appsPerDay = remindersParams.AppsPerDay;
        notificationInterval = remindersParams.IntervalBetweenNotifications;
        timeToDisplay = remindersParams.TimeToDisplay;
        return true;
    }

    /**
     * @param fromNextDay   flag to check notification days
     * @param timeToDisplay from time of notification
     */
    public final void scheduleAlarmsAtInterval(int timeToDisplay, boolean fromNextDay) {
        // Starts from today at timeToDisplay:00. Each branch then moves this one Calendar forward
        // by one interval, so the alarms of a day are notificationInterval minutes apart.
        Calendar updateDate = Calendar.getInstance();
        updateDate.set(Calendar.HOUR_OF_DAY, timeToDisplay);
        updateDate.set(Calendar.MINUTE, 0); // reset the time to 0 minutes

        for (int i = 0; i < notOpenedAppIds.size(); i++) {
            // The first appsPerDay ids go to the first day. Later ids roll over to following days
            // in groups of appsPerDay.
            if (i < appsPerDay) {
                if (fromNextDay) {
                    if (i == 0) updateDate.add(Calendar.HOUR, 24);
                    updateDate.add(Calendar.MINUTE, i == 0 ? 0 : notificationInterval);
                    setAlarm((Integer) notOpenedAppIds.get(i), updateDate, true, this);
                    Logger.d(LOG_TAG + "setAlarmsAtInterval() setting alarm -- NEXT DAY -- for ID:" +
                            notOpenedAppIds.get(i) + " to:" + updateDate.getTime().toString());
                } else {
                    //same day
                    updateDate.add(Calendar.MINUTE, i == 0 ? 0 : notificationInterval);
                    setAlarm((Integer) notOpenedAppIds.get(i), updateDate, true, this);
                    Logger.d(LOG_TAG + "setAlarmsAtInterval() setting alarm for ID:" +
                            notOpenedAppIds.get(i) + " to:" + updateDate.getTime().toString());
                }
            } else {
                // special case, if mMaxDisplayPerDay < notOpenedAppIds.size, it should be a continuing list for next days
                if (i % appsPerDay == 0) {
                    // to the next day
                    updateDate.add(Calendar.HOUR, 24);
                    updateDate.set(Calendar.HOUR_OF_DAY, timeToDisplay);
                    updateDate.set(Calendar.MINUTE, 0); // reset the time to 0 minutes;
                }
                updateDate.add(Calendar.MINUTE, i % appsPerDay == 0 ? 0 : notificationInterval);
                setAlarm((Integer) notOpenedAppIds.get(i), updateDate, true, this);
                Logger.d(LOG_TAG + "setAlarmsAtInterval() mMaxDisplayPerDay exceeded setting alarm for ID:" +
                        notOpenedAppIds.get(i) + " to:" + updateDate.getTime().toString());
            }
        }
    }

    public final void scheduleAlarmsFromTime() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        // The display hour is compared with the current hour only. If it is not earlier than now,
        // alarms start today; otherwise they start tomorrow.
        if (timeToDisplay >= currentHour) {
            scheduleAlarmsAtInterval(timeToDisplay, false);
            return;
        }
        scheduleAlarmsAtInterval(timeToDisplay, true);
    }

    public final void scheduleInitialAlarms() {
        Iterator iterator = notOpenedAppIds.iterator();
        while (iterator.hasNext()) {
            // Each id is unboxed from the raw list, so the list must hold Integer values.
            int id = (int) iterator.next();
            Calendar alarmTriggerDate = Calendar.getInstance();
            // The first alarm is the app's install time plus reminderWaitingPeriod minutes. For
            // example, an install at 10:00 with 30 gives 10:30.
            alarmTriggerDate.setTimeInMillis(DB.getAppInstallationTime(id));
            alarmTriggerDate.add(Calendar.MINUTE, reminderWaitingPeriod);
            // These alarms carry showNotification false. When one fires, onHandleWork takes the
            // "extraId > 0 && !showNotification" branch and schedules the daily alarms.
            setAlarm(id, alarmTriggerDate, false, this);
            Logger.d(LOG_TAG + "setInitialsAlarms() setting alarm for ID:" + id + " to:" +
                    alarmTriggerDate.getTime().toString());
        }
    }

    /**
     * Shows the reminder notification of an installed app that is still not opened; tapping it
     * opens the app.
     */
    public final void handleReminderForId(int extraId) {
        if (!notOpenedAppIds.contains(extraId)) {
            return;
        }
        IgniteNotificationManager.getInstance(this).display(
                new IgniteNotification(this, "com_dti_app_reminders", ThrottableNotificationType.DISCOVERY, false)
                        .setApplicationId(extraId)
                        .setTitle(reminderParams.ReminderNotification.Title)
                        .setDescription(reminderParams.ReminderNotification.Text)
                        .setPackageName(DB.getPackageNameForId(extraId))
                        .setLargeIconByPackageName()
                        .setClickIntentByPackageName());
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            // 0 is both the default and the marker for a first run that schedules initial alarms.
            // Alarm intents always carry a positive app id.
            int extraId = intent.getIntExtra("ID", 0);  // get id of the apk to notify
            notOpenedAppIds = DB.getNotOpenedAppsForNotifications(); // returns apps that haven't been opened yet
            boolean showNotification = intent.getBooleanExtra(SHOW_NOTIFICATION, false);
            Logger.d("AppReminderService: onHandleIntent() extraID=" + extraId + " isShowNotification=" + showNotification);

            // With no unopened apps there is nothing to schedule or show.
            if (notOpenedAppIds.size() <= 0) {
                return;
            }
            if (extraId == 0) {
                // A missing or non-numeric parameter makes valueOf throw. The catch below then
                // logs it and no alarms are set.
                reminderWaitingPeriod = Integer.valueOf(Ignite.getDefaultController().getDbHelper().getDBAdditionalInfoParam("REMINDER_WAITING_PERIOD"));
                scheduleInitialAlarms();
            } else if (extraId > 0 && !showNotification) {
                if (!loadReminderParams()) {
                    return;
                }
                scheduleAlarmsFromTime();
            } else if (extraId > 0 && showNotification) {
                if (!loadReminderParams()) {
                    return;
                }
                handleReminderForId(extraId);
            }
        } catch (Exception ex) {
            // All failures end here and are only logged, so a bad run schedules nothing.
            Logger.d("AppReminderService: onHandleIntent() Exception=" + ex.getMessage());
        }
    }

    /**
     * @param pId              reminder item params
     * @param date             trigger date if "repeat"
     * @param isShowNotif      flag to check notification or not
     * @param aReminderService context of the service
     * @hide
     */
    public void setAlarm(int pId, Calendar date, boolean isShowNotif, Context aReminderService) {
        // The alarm goes to a receiver that enqueues the work: from API 26 a JobIntentService
        // ignores plain start commands.
        Intent intent = new Intent(aReminderService, AppReminderAlarmReceiver.class);
        intent.putExtra("ID", pId);
        intent.putExtra(SHOW_NOTIFICATION, isShowNotif);
        // The app id is the request code, so each app has its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of creating a
        // duplicate.
        PendingIntent sender = PendingIntent.getBroadcast(aReminderService, pId, intent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager am = (AlarmManager) aReminderService.getSystemService(ALARM_SERVICE);
        // Setting an alarm with an equal PendingIntent replaces the earlier alarm, so each app id
        // has at most one pending reminder. RTC_WAKEUP wakes the device at that wall-clock time.
        am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), sender);
    }
}
