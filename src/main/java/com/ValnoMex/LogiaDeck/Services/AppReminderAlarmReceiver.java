package com.ValnoMex.LogiaDeck.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder alarms set by AppReminderService and hands each one (its "ID" and
 * "ShowNotification" extras) to the service as enqueued work.
 */
public class AppReminderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent work = new Intent(context, AppReminderService.class);
        work.putExtras(intent);
        AppReminderService.enqueueWork(context, work);
    }
}
