/*
 * Handles the cancel-button broadcast for a notification. The application id taken from the intent
 * drives several steps in order: it looks up the task info, dismisses the notification, and
 * cancels it through the connector. When a package name is known, it also stops that package's
 * companion apps.
 */
package com.welsavel.igniteui.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo;
import com.welsavel.igniteui.delivers.CompanionAppUtils;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * This BroadcastReceiver responsible to handle notification's cancel button click
 */
@AndroidEntryPoint
public class CancelNotificationBroadcastReceiver extends Hilt_CancelNotificationBroadcastReceiver {

    public static final String CANCEL_NOTIFICATION_ACTION = "com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver_CancelButtonClicked";
    public static final String KEY_APPLICATION_ID = "cancel_application_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the Hilt-generated base inject dependencies before the body runs.
        super.onReceive(context, intent);
        if (intent != null && CANCEL_NOTIFICATION_ACTION.equals(intent.getAction())) {
            // -1 marks a missing extra, and then nothing is dismissed.
            int applicationId = intent.getIntExtra(KEY_APPLICATION_ID, -1);

            Logger.d("[CancelNotificationBroadcastReceiver] CancelNotificationBroadcastReceiver dismiss task with id = " + applicationId);

            if (applicationId != -1) {
                ApplicationTaskInfo info = null;
                try {
                    // Any lookup failure leaves info null, so the dismiss and cancel steps still
                    // run but companion apps are not stopped.
                    info = Ignite.getDefaultController().getApplicationManager().getApplicationTaskInfo(applicationId);
                } catch (Exception e){
                }
                IgniteNotificationManager.getInstance(context).dismissByApplicationId(applicationId);
                IgniteConnector.getInstance(context).cancelNotification(applicationId);
                if(info!=null && !TextUtils.isEmpty(info.getPackageName())) {
                    CompanionAppUtils.INSTANCE.stopCompanionAppsForSTI(context, info.getPackageName());
                }
            }
        }
    }
}
