/*
 * Keeps one manager per application context and posts Ignite notifications through
 * NotificationManagerCompat, keyed by application id. display drops progress notifications for ids
 * in progressStopped and clears that mark on any notification without progress. A notification
 * without picture URLs is posted at once; otherwise a single daemon thread loads the pictures and
 * posts afterwards. pendingPictures holds the newest load's token per id, so a later display or a
 * dismiss makes an older load discard its result. Every post and cancel runs under the lock on
 * that map, which keeps a late load from posting after a cancel.
 */
package com.welsavel.ignite.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationManagerCompat;

import com.welsavel.ignite.logger.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows, updates and removes Ignite's notifications. A notification is shown under its
 * application id, so a later one with the same id replaces it. Once the user swiped away the
 * progress notification of an app, further progress of that app is not shown until a
 * notification without progress (done, failed) comes.
 */
public class IgniteNotificationManager {

    private static final String TAG = "[" + IgniteNotificationManager.class.getSimpleName() + "] ";
    /**
     * Used as both the connect and the read timeout. The read timeout bounds each wait for data,
     * not the whole download.
     */
    private static final int PICTURE_TIMEOUT_MS = 10_000;

    private static IgniteNotificationManager instance;

    private final Context context;
    private final NotificationManagerCompat notificationManager;
    /**
     * Ids whose progress notifications are held back. A concurrent set, since both callers and the
     * picture thread read it.
     */
    private final Set<Integer> progressStopped = ConcurrentHashMap.newKeySet();
    /**
     * Id to token of the newest pending picture load; only the token's identity matters. The map
     * is also the lock that orders posting against cancelling.
     */
    private final ConcurrentHashMap<Integer, Object> pendingPictures = new ConcurrentHashMap<>();
    /**
     * A single thread runs picture loads one after another in the order asked. Daemon, so it never
     * keeps the process from exiting.
     */
    private final ExecutorService pictureLoader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IgniteNotificationPictures");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @return the manager of the application's context (one per application context)
     */
    public static synchronized IgniteNotificationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares application contexts. A call with a different one replaces the instance, and
        // the old instance's stopped ids and pending loads stay with it.
        if (instance == null || instance.context != appContext) {
            // Passes the raw context, which the constructor resolves the same way, so
            // instance.context equals appContext afterwards.
            instance = new IgniteNotificationManager(context);
        }
        return instance;
    }

    private IgniteNotificationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationManager = NotificationManagerCompat.from(this.context);
    }

    /**
     * Shows the notification; pictures given by URL are loaded first, off the caller's thread.
     */
    public void display(IgniteNotification notification) {
        int id = notification.getApplicationId();
        if (notification.isProgress()) {
            // A dismissed progress notification stays hidden for later progress updates of the
            // same id.
            if (progressStopped.contains(id)) {
                Logger.d(TAG + "progress of " + id + " was dismissed by the user, not shown");
                return;
            }
        } else {
            // A done or failed notification ends the suppression, so the app's next download shows
            // progress again.
            progressStopped.remove(id);
        }
        if (notification.getLargeIconUrl() == null && notification.getBigPictureUrl() == null) {
            // Removing the token discards any earlier picture load for this id, so that load can't
            // overwrite this notification. Holding the lock keeps it from posting in between.
            synchronized (pendingPictures) {
                pendingPictures.remove(id);
                show(notification, null, null);
            }
        } else {
            // A fresh token per call replaces the older one. Example: display A with a picture,
            // then B with a picture before A's load ends; the map holds B's token, A's remove(id,
            // token) fails, and only B is posted.
            Object token = new Object();
            pendingPictures.put(id, token);
            pictureLoader.execute(() -> {
                // Each picture is null when its URL is missing or the load fails; the notification
                // is still posted with whatever did load.
                Bitmap largeIcon = loadPicture(notification.getLargeIconUrl());
                Bitmap bigPicture = loadPicture(notification.getBigPictureUrl());
                synchronized (pendingPictures) {
                    // Checks progressStopped again because the user may have swiped the
                    // notification away while the pictures loaded.
                    if (pendingPictures.remove(id, token) && !(notification.isProgress() && progressStopped.contains(id))) {
                        show(notification, largeIcon, bigPicture);
                    }
                }
            });
        }
    }

    /**
     * Dropping the token stops a pending picture load from posting the notification again after
     * this cancel.
     */
    public void dismiss(int id) {
        synchronized (pendingPictures) {
            pendingPictures.remove(id);
            notificationManager.cancel(id);
        }
    }

    /**
     * Unlike dismiss, this also clears the progress suppression for the id.
     */
    public void dismissByApplicationId(int applicationId) {
        progressStopped.remove(applicationId);
        synchronized (pendingPictures) {
            pendingPictures.remove(applicationId);
            notificationManager.cancel(applicationId);
        }
    }

    public void dismissAll() {
        progressStopped.clear();
        synchronized (pendingPictures) {
            pendingPictures.clear();
            notificationManager.cancelAll();
        }
    }

    /**
     * The user dismissed the progress notification of this application id.
     */
    public void stopProgressNotifications(int applicationId) {
        // Applies from the next progress display. A picture load already pending for a progress
        // notification is also dropped by the check on the loader thread.
        progressStopped.add(applicationId);
    }

    private void show(IgniteNotification notification, Bitmap largeIcon, Bitmap bigPicture) {
        // Creates a missing channel first, since from Android 8 a notification posted to a channel
        // that doesn't exist is not shown.
        NotificationChannelFactory.ensureChannel(context, notification.getChannelId());
        String iconPackage = notification.getLargeIconPackageName();
        Bitmap appIcon = iconPackage == null ? null : getAppIcon(context, iconPackage);
        try {
            notificationManager.notify(notification.getApplicationId(),
                    notification.toBuilder(largeIcon, bigPicture, appIcon).build());
            Logger.d(TAG + "shown " + notification.getApplicationId() + " on " + notification.getChannelId());
        } catch (SecurityException e) {
            Logger.e(TAG + "notifications are not permitted", e);
        }
    }

    private static Bitmap loadPicture(String url) {
        // A null or empty URL means no picture, without a network call.
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PICTURE_TIMEOUT_MS);
            connection.setReadTimeout(PICTURE_TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream yields null when the data is not a decodable image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Logger.e(TAG + "cannot load " + url, e);
            return null;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return the launcher icon of the installed package as a bitmap, or null
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            // A bitmap drawable's bitmap is returned as is. Other drawables, such as vector or
            // adaptive icons, are drawn onto a new bitmap below.
            if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // The intrinsic size is -1 for drawables without one. Clamping gives a 1×1 bitmap
            // then, since createBitmap rejects a zero or negative size.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
