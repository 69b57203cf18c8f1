package com.ValnoMex.LogiaDeck.DataModel;

/**
 * Reminder settings from the backend (getAppReminderParams): what to show and when.
 */
public class AppReminderParams {
    public ReminderContent ReminderNotification;
    public ReminderContent ReminderDialog;
    public int AppsPerDay;
    /**
     * Minutes between two reminders of the same day.
     */
    public int IntervalBetweenNotifications;
    /**
     * Hour of the day (0-23) of the first reminder.
     */
    public int TimeToDisplay;

    /**
     * Title and text of a reminder notification or dialog.
     */
    public static class ReminderContent {
        public String Title;
        public String Text;
    }
}
