/*
 * Handles the dismiss broadcast of notifications. After Hilt injection, it ignores intents that
 * lack the ACTION_DISMISS boolean extra. For the rest, it builds report metadata from the
 * notificationType extra, adds entries from the Opt-In FOTA, ODFE and repost helpers, reports a
 * NotificationActionTwoTappedEvent, and then dismisses the notification by its task id. onReceive
 * itself reads only TASK_ID and ACTION_DISMISS among the constants.
 */
package com.welsavel.igniteui.receiver;

import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.reporting.ReportingUtils;
import com.welsavel.igniteui.fota.OptInFotaUtils;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.reporting.source.SourceUtil;
import com.welsavel.igniteui.util.RepostNotificationsUtils;

import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The wizard notifications' taps open MainActivity with the actions and extras named here; their
 * second button ("not now") is a broadcast to this receiver with ACTION_DISMISS: it reports the
 * button and dismisses the notification.
 */
@AndroidEntryPoint
public class GlobalNotificationBroadcastReceiver extends Hilt_GlobalNotificationBroadcastReceiver {

    private static final String TAG = "[" + GlobalNotificationBroadcastReceiver.class.getSimpleName() + "] ";
    private static final String PREFIX = "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.";

    public static final String NOTIFICATION_TAPPED = PREFIX + "NOTIFICATION_TAPPED";
    public static final String NOTIFICATION_ACTION_1_TAPPED = PREFIX + "NOTIFICATION_ACTION_1_TAPPED";
    public static final String NOTIFICATION_ACTION_2_TAPPED = PREFIX + "NOTIFICATION_ACTION_2_TAPPED";
    public static final String NOTIFICATION_ACTION_3_TAPPED = PREFIX + "NOTIFICATION_ACTION_3_TAPPED";
    public static final String TASK_ID = PREFIX + "TASK_ID";
    public static final String TRIGGER_SOURCE = PREFIX + "TRIGGER_SOURCE";
    public static final String PRESENTATION = PREFIX + "PRESENTATION";
    public static final String ACTION_DISMISS = PREFIX + "ACTION_DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run first, because the Hilt base injects this receiver's fields in its onReceive.
        super.onReceive(context, intent);
        // ACTION_DISMISS is read as a boolean extra, not compared with getAction(). An intent
        // whose action equals ACTION_DISMISS but lacks the extra is ignored.
        if (intent == null || !intent.getBooleanExtra(ACTION_DISMISS, false)) {
            return;
        }
        // -1 marks a missing task id. The event is still reported, but the dismiss at the end is
        // skipped.
        int taskId = intent.getIntExtra(TASK_ID, -1);
        // Read by a literal key rather than a PREFIX constant, so the sender must use exactly
        // "notificationType".
        String notificationType = intent.getStringExtra("notificationType");
        Logger.d(TAG + "onReceive: " + intent.getAction() + " for " + taskId + " (" + notificationType + ")");

        Map<String, Object> metaData = new HashMap<>();
        // Without a type, the report goes out with empty metadata and a null source.
        if (notificationType != null) {
            metaData.put("notificationType", notificationType);
            OptInFotaUtils.addOptInFotaMetadata(notificationType, metaData);
            // taskId may still be -1 at this point when the extra was missing.
            new OdfeHelper(context).addOdfeMetadata(notificationType, metaData, taskId);
            RepostNotificationsUtils.INSTANCE.addRepostMetadata(metaData, notificationType);
        }
        // The report is sent before the dismiss, so it goes out even when there is no task id to
        // dismiss.
        ReportingUtils.getReportingFacade().report(
                new MedusaReportingEvent.NotificationActionTwoTappedEvent(intent, context.getPackageName(), metaData),
                notificationType != null ? SourceUtil.getSource(notificationType) : null);

        // Without a task id, the notification stays on screen.
        if (taskId != -1) {
            IgniteNotificationManager.getInstance(context).dismissByApplicationId(taskId);
        }
    }
}
