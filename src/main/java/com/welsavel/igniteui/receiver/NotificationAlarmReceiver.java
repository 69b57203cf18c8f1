package com.welsavel.igniteui.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.util.PendingIntentUtils;
import com.welsavel.igniteui.controller.gate.NotificationUIGate;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.task.VersionCheckAndNotificationTaskWorker;

import java.util.UUID;

/**
 * Receives the notification alarms the UI gates set (action = the action code as text, e.g.
 * "700102") and posts the task that shows the notification: VersionCheckAndNotificationTaskWorker
 * with the action code as task id, on the connector's "uITasks" queue (which waits for a network).
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "[" + NotificationAlarmReceiver.class.getSimpleName() + "] ";
    public static final String UI_TASKS_QUEUE = "uITasks";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        int actionCode;
        try {
            actionCode = intent.getIntExtra("actionCode", Integer.parseInt(intent.getAction()));
        } catch (NumberFormatException e) {
            Logger.d(TAG + "onReceive: not a notification alarm: " + intent.getAction());
            return;
        }
        Logger.d(TAG + "onReceive: alarm for action " + actionCode + ", type " + intent.getStringExtra("notificationType"));

        TaskInfo task = new TaskInfo(actionCode, VersionCheckAndNotificationTaskWorker.class);
        task.putString("notificationType", intent.getStringExtra("notificationType"));
        task.putString("triggerSource", intent.getStringExtra("keyTriggerSource"));
        task.putString("sessionId", UUID.randomUUID().toString());
        task.putString("keyProcessId", new LegacyUUIDHelper().getUUID(false));
        task.putBoolean(NotificationUIGate.NOTIFICATION_REPOSTED, intent.getBooleanExtra(NotificationUIGate.NOTIFICATION_REPOSTED, false));

        // The connector creates the "uITasks" queue the first time it is asked for.
        IgniteConnector.getInstance(context);
        TaskManager.getInstance(UI_TASKS_QUEUE).post(task);
    }

    /**
     * Whether the alarm intent of this action code exists (set and not cancelled since).
     */
    public static boolean isPendingIntentScheduled(Context context, int actionCode) {
        return findPendingIntent(context, actionCode) != null;
    }

    /**
     * Cancels the alarm of this action code and its intent.
     */
    public static void cancelPendingIntent(Context context, int actionCode) {
        PendingIntent pendingIntent = findPendingIntent(context, actionCode);
        if (pendingIntent == null) {
            return;
        }
        Logger.d(TAG + "cancelPendingIntent: " + actionCode);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /** The same receiver, action and request code as the gates use; null when there is none. */
    private static PendingIntent findPendingIntent(Context context, int actionCode) {
        Intent intent = new Intent(context.getApplicationContext(), NotificationAlarmReceiver.class);
        intent.setAction(Integer.toString(actionCode));
        return PendingIntent.getBroadcast(context.getApplicationContext(), actionCode, intent,
                PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_NO_CREATE));
    }
}
