/*
 * Handles the broadcast sent when a progress notification is swiped away. It requires the flag
 * extra, takes the application id before the first dash of the "id-package" extra and passes it to
 * IgniteNotificationManager.stopProgressNotifications. Missing or unreadable extras are logged and
 * ignored.
 */
package com.welsavel.ignite.notification.advanced;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManager;

/**
 * The user swiped away a download progress notification: no further progress of that app is
 * shown. The id and package come as "&lt;id&gt;-&lt;package&gt;".
 */
public class NotificationDismissBroadcastReceiver extends BroadcastReceiver {

    public static final String KEY_ID_PACKAGE_NAME = "STOP_DOWNLOAD_PROGRESS_NOTIFICATION_ID_PACKAGE_NAME_KEY";
    public static final String KEY_FLAG = "STOP_DOWNLOAD_PROGRESS_NOTIFICATION_FLAG_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.getBooleanExtra(KEY_FLAG, false)) {
            return;
        }
        String idAndPackage = intent.getStringExtra(KEY_ID_PACKAGE_NAME);
        int dash = idAndPackage == null ? -1 : idAndPackage.indexOf('-');
        // -1 means no dash and 0 an empty id. Example: "42-com.example" gives dash 2 and id 42.
        if (dash <= 0) {
            Logger.e("[NotificationDismissBroadcastReceiver] unreadable extra: " + idAndPackage);
            return;
        }
        try {
            // Text before the dash that isn't a number lands in the catch below.
            int applicationId = Integer.parseInt(idAndPackage.substring(0, dash));
            Logger.d("[NotificationDismissBroadcastReceiver] progress of " + idAndPackage.substring(dash + 1) + " dismissed");
            IgniteNotificationManager.getInstance(context).stopProgressNotifications(applicationId);
        } catch (NumberFormatException e) {
            Logger.e("[NotificationDismissBroadcastReceiver] unreadable id: " + idAndPackage, e);
        }
    }
}
