/*
 * Handles the dismiss broadcast of the silent-install notification. After the Hilt base class has
 * injected the receiver, it checks the action and reads the notification id, session id and
 * trigger source from the extras. It then removes the notification with that id and reports a
 * user-dismissed event through the default controller's reporting facade.
 */
package com.welsavel.igniteui.receiver;

import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The "OK" button and the swipe of the silent-install notification (EVENT_CODE 3007): the
 * notification is dismissed and the dismissal reported. Tap and "more info" open the app-info
 * screen instead.
 */
@AndroidEntryPoint
public class SilentInstallNotificationManagerBroadcastReceiver extends Hilt_SilentInstallNotificationManagerBroadcastReceiver {

    private static final String TAG = "[" + SilentInstallNotificationManagerBroadcastReceiver.class.getSimpleName() + "] ";
    public static final String ACTION_DISMISS = "com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver_DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, because the Hilt base class injects this receiver's fields in its own
        // onReceive.
        super.onReceive(context, intent);
        // A null intent or any other action is ignored.
        if (intent == null || !ACTION_DISMISS.equals(intent.getAction())) {
            return;
        }
        // The id is -1 when the extra is missing, and it is passed to the dismissal unchanged.
        int id = intent.getIntExtra("action_notification_id", -1);
        String sessionId = intent.getStringExtra("session_id");
        String triggerSource = intent.getStringExtra("trigger_source");
        Logger.d(TAG + "onReceive: dismissed " + id);
        IgniteNotificationManager.getInstance(context).dismissByApplicationId(id);
        // A missing session id or trigger source is reported as an empty string, not null.
        Ignite.getDefaultController().getReportingFacade().report(
                new MedusaReportingEvent.SilentInstallNotificationUserDismissedEvent(
                        sessionId != null ? sessionId : "", triggerSource != null ? triggerSource : ""));
    }
}
