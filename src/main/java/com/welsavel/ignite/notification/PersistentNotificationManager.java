/*
 * Builds one notification from the caller's parameters with NotificationCompat and posts it, after
 * making sure its channel exists. The content intent always opens an activity. The action intent
 * becomes an activity or a broadcast PendingIntent depending on whether an activity resolves it.
 * Tag and id together choose which posted notification is replaced.
 */
package com.welsavel.ignite.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType;
import com.welsavel.ignite.logger.Logger;

/**
 * Shows notifications that stay until their work is done (an ongoing low-storage warning, a
 * pending install): one content intent and at most one action.
 */
public class PersistentNotificationManager {

    private static final String TAG = "[" + PersistentNotificationManager.class.getSimpleName() + "] ";

    private final Context context;

    public PersistentNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * Shows (or replaces) the notification {@code notificationId}. A tap starts
     * {@code contentIntent}; the action button labelled {@code actionText} starts
     * {@code actionIntent} (an activity if one handles it, else a broadcast).
     */
    public void showPersistentNotification(int notificationId, ThrottableNotificationType type, int iconResId,
            String channelId, String title, String text, String actionText,
            Intent contentIntent, int contentRequestCode, boolean ongoing, int priority,
            Intent actionIntent, int actionRequestCode, boolean autoCancel, String tag, int color) {
        NotificationChannelFactory.ensureChannel(context, channelId);
        // Android 12 and later require a mutability flag on each PendingIntent.
        // FLAG_UPDATE_CURRENT gives an existing matching PendingIntent the new extras, so distinct
        // request codes keep the content and action intents apart.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setPriority(priority)
                .setColor(color);
        if (contentIntent != null) {
            // NEW_TASK is added because the activity starts from outside any activity; the flag is
            // added to the caller's intent object.
            builder.setContentIntent(PendingIntent.getActivity(context, contentRequestCode,
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags));
        }
        // The action is shown only with both an intent and a label.
        if (actionIntent != null && actionText != null) {
            PendingIntent action = actionIntent.resolveActivity(context.getPackageManager()) != null
                    ? PendingIntent.getActivity(context, actionRequestCode, actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags)
                    : PendingIntent.getBroadcast(context, actionRequestCode, actionIntent, flags);
            // Icon 0 adds the button with no icon.
            builder.addAction(0, actionText, action);
        }
        try {
            NotificationManagerCompat.from(context).notify(tag, notificationId, builder.build());
            Logger.d(TAG + "shown " + tag + "/" + notificationId + " (" + type + ")");
        } catch (SecurityException e) {
            Logger.e(TAG + "notifications are not permitted", e);
        }
    }
}
