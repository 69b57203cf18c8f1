/*
 * Copies a notification broadcast into a TaskInfo for NotificationActionsTaskWorker and posts it
 * on the TaskManager named by QUEUE. The action, two int extras, up to five string extras and an
 * optional Source parcelable are carried over. The worker does the actual handling; this receiver
 * only builds the task.
 */
package com.welsavel.igniteui.receiver;

import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.igniteui.task.NotificationActionsTaskWorker;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Taps, buttons and swipes of the download-failed, install-failed and opt-out notifications
 * (actions com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_*): the intent becomes a
 * NotificationActionsTaskWorker task with the same action and extras, on the queue that needs no
 * network.
 */
@AndroidEntryPoint
public class NotificationActionsBroadcastReceiver extends Hilt_NotificationActionsBroadcastReceiver {

    private static final String TAG = "[" + NotificationActionsBroadcastReceiver.class.getSimpleName() + "] ";
    /**
     * The name of the TaskManager queue used for these tasks; other code can reach the same queue
     * through this constant.
     */
    public static final String QUEUE = "connectivityFreeTasks";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before the filter below, because the Hilt base injects fields in its onReceive.
        super.onReceive(context, intent);
        // Matches by prefix, so any action starting with INTENT_NOTIFICATION_ACTION_BASE is
        // accepted, and a null action is dropped before startsWith is called.
        if (intent == null || intent.getAction() == null
                || !intent.getAction().startsWith(NotificationActionsTaskWorker.INTENT_NOTIFICATION_ACTION_BASE)) {
            return;
        }
        TaskManager taskManager = TaskManager.getInstance(QUEUE);
        // The id comes from this queue's manager and is logged below together with the action.
        TaskInfo task = new TaskInfo(taskManager.getUniqueId(), NotificationActionsTaskWorker.class);
        task.setAction(intent.getAction());
        // Both ints are always stored, as -1 when the extra is absent, so the worker finds the key
        // either way.
        task.putInt(NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_TASK_ID,
                intent.getIntExtra(NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_TASK_ID, -1));
        task.putInt(NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_STATE,
                intent.getIntExtra(NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_STATE, -1));
        // String extras are copied only when present (see putStringExtra), so a missing extra
        // stays missing in the task too.
        putStringExtra(task, intent, NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_JSON_APP_PROD_EXT);
        putStringExtra(task, intent, NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_TASK_TRIGGER_SOURCE);
        putStringExtra(task, intent, NotificationActionsTaskWorker.KEY_INTENT_REPORTING_NOTIFICATION_TYPE);
        // These two keys are literal strings with no worker constant; sender and worker must both
        // use them exactly.
        putStringExtra(task, intent, "sessionId");
        putStringExtra(task, intent, "keyProcessId");
        // The Source is set on the task only when the intent carries one; otherwise the task's
        // source is left untouched.
        Source source = intent.getParcelableExtra(NotificationActionsTaskWorker.KEY_INTENT_NOTIFICATION_SOURCE);
        if (source != null) {
            task.setSource(source);
        }
        Logger.d(TAG + "onReceive: " + intent.getAction() + " -> task " + task.getId());
        taskManager.post(task);
    }

    /**
     * Skips null values instead of storing them, unlike the int extras above, which fall back to
     * -1.
     */
    private static void putStringExtra(TaskInfo task, Intent intent, String key) {
        String value = intent.getStringExtra(key);
        if (value != null) {
            task.putString(key, value);
        }
    }
}
