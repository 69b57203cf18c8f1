package com.welsavel.ignite.notification.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welsavel.ignite.logger.Logger;

/**
 * Helpers around the system notification shade.
 */
public class NotificationManager {

    /**
     * Closes the notification shade after a notification action. From Android 12 apps may no
     * longer close it (the system closes it when the action starts an activity), so nothing is
     * sent there.
     */
    @SuppressWarnings("deprecation")
    public static void closeNotificationDrawer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.d("[NotificationManager] closeNotificationDrawer: left to the system on API " + Build.VERSION.SDK_INT);
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
