/*
 * Collects everything an Android notification needs through chained setters that each return this,
 * then turns it into a NotificationCompat.Builder in toBuilder. toBuilder receives the bitmaps
 * already loaded for the large icon URL, the big picture URL and an app icon. Progress is one int
 * field with two sentinel values below the 0 to 100 percent range, and isProgress tells progress
 * notifications apart by it. The getters, several of them package-private, expose what is needed
 * to load the pictures and to route the notification.
 */
package com.welsavel.ignite.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType;
import com.welsavel.ignite.reporting.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A notification to show through {@link IgniteNotificationManager}, built step by step. The
 * application id is the id the notification is shown (and later updated or dismissed) under.
 */
public class IgniteNotification {

    /**
     * Sentinels below the 0 to 100 range: NO_PROGRESS, the default, shows no bar, and
     * PROGRESS_INDETERMINATE shows an indeterminate one. setProgress clamps into 0 to 100, so it
     * can never produce either.
     */
    static final int NO_PROGRESS = -2;
    static final int PROGRESS_INDETERMINATE = -1;

    private final Context context;
    private final String channelId;
    private final ThrottableNotificationType type;
    private final boolean useCustomView;

    /**
     * Defaults to 0 when never set; toBuilder also uses it as the request code of the launch
     * PendingIntent.
     */
    private int applicationId;
    private String title;
    private String description;
    private int smallIcon = android.R.drawable.stat_notify_more;
    private int progress = NO_PROGRESS;
    private boolean pinned;
    private boolean autoCancel = true;
    private int priority = NotificationCompat.PRIORITY_DEFAULT;
    private Source source;
    private String largeIconUrl;
    private boolean largeIconIgnite;
    private boolean largeIconByPackageName;
    private String packageName;
    private boolean clickIntentByPackageName;
    private String bigPictureUrl;
    private final List<NotificationCompat.Action> actions = new ArrayList<>();
    private PendingIntent clickPendingIntent;
    private PendingIntent dismissPendingIntent;
    private long timeoutAfter;
    /**
     * Replaced, not merged, by setMetaData; getMetaData hands out a read-only view.
     */
    private Map<String, Object> metaData = new HashMap<>();

    public IgniteNotification(Context context, String channelId, ThrottableNotificationType type, boolean useCustomView) {
        // The application context is kept when available, so the notification does not hold on to
        // an activity that passed itself in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.channelId = channelId;
        this.type = type;
        this.useCustomView = useCustomView;
    }

    public IgniteNotification setApplicationId(int applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public IgniteNotification setTitle(String title) {
        this.title = title;
        return this;
    }

    public IgniteNotification setDescription(String description) {
        this.description = description;
        return this;
    }

    public IgniteNotification setDescription(int descriptionRes) {
        this.description = context.getString(descriptionRes);
        return this;
    }

    /**
     * The description is the format with the argument in place of its placeholder ("%s").
     */
    public IgniteNotification setDescriptionWithFormat(String format, String argument) {
        // A null format makes the argument itself the description; a null argument becomes "".
        if (format == null) {
            this.description = argument;
            return this;
        }
        try {
            // For example, "Install %s now" with "Maps" gives "Install Maps now".
            this.description = String.format(Locale.getDefault(), format, argument == null ? "" : argument);
        } catch (RuntimeException e) {
            // A format that String.format rejects, such as "%d apps" with a string argument, falls
            // back to replacing each literal "%s". That example has none, so the text stays "%d
            // apps".
            this.description = format.replace("%s", argument == null ? "" : argument);
        }
        return this;
    }

    public IgniteNotification setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public IgniteNotification setProgressIndeterminate() {
        this.progress = PROGRESS_INDETERMINATE;
        return this;
    }

    /**
     * @param progress percent done, 0 to 100
     */
    public IgniteNotification setProgress(int progress) {
        // Clamped, so 150 gives 100 and -5 gives 0.
        this.progress = Math.max(0, Math.min(100, progress));
        return this;
    }

    /** A pinned notification cannot be swiped away. */
    public IgniteNotification setPinned(boolean pinned) {
        this.pinned = pinned;
        return this;
    }

    public IgniteNotification setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public IgniteNotification setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public IgniteNotification setSource(Source source) {
        this.source = source;
        return this;
    }

    public IgniteNotification setLargeIconFromUrl(String url) {
        this.largeIconUrl = url;
        return this;
    }

    /** The large icon is Ignite's own icon. */
    public IgniteNotification setLargeIconIgnite() {
        this.largeIconIgnite = true;
        return this;
    }

    /** The large icon is the icon of the app set with {@link #setPackageName}. */
    public IgniteNotification setLargeIconByPackageName() {
        this.largeIconByPackageName = true;
        return this;
    }

    public IgniteNotification setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /** A tap opens the app set with {@link #setPackageName}. */
    public IgniteNotification setClickIntentByPackageName() {
        this.clickIntentByPackageName = true;
        return this;
    }

    /** The expanded notification shows this picture (the first of a comma-separated list). */
    public IgniteNotification setBigPictureFromUrl(String url) {
        // "a.png, b.png" becomes "a.png"; a URL without a comma is kept as given, untrimmed.
        if (url != null && url.contains(",")) {
            url = url.substring(0, url.indexOf(',')).trim();
        }
        this.bigPictureUrl = url;
        return this;
    }

    public IgniteNotification setAction(int icon, String title, PendingIntent pendingIntent) {
        // Appends to the action list just like addAction; earlier actions stay.
        actions.add(new NotificationCompat.Action(icon, title, pendingIntent));
        return this;
    }

    public IgniteNotification addAction(NotificationCompat.Action action) {
        // A null action is ignored.
        if (action != null) {
            actions.add(action);
        }
        return this;
    }

    public IgniteNotification setClickPendingIntent(PendingIntent pendingIntent) {
        this.clickPendingIntent = pendingIntent;
        return this;
    }

    public IgniteNotification setDismissPendingIntent(PendingIntent pendingIntent) {
        this.dismissPendingIntent = pendingIntent;
        return this;
    }

    /** The notification goes away by itself after this many milliseconds. */
    public IgniteNotification setTimeoutAfter(long timeoutAfter) {
        this.timeoutAfter = timeoutAfter;
        return this;
    }

    public IgniteNotification setMetaData(Map<String, ?> metaData) {
        // Copied, so later changes to the caller's map do not reach the notification.
        this.metaData = metaData == null ? new HashMap<>() : new HashMap<>(metaData);
        return this;
    }

    //==============================================================================================

    public int getApplicationId() {
        return applicationId;
    }

    public String getChannelId() {
        return channelId;
    }

    public ThrottableNotificationType getType() {
        return type;
    }

    public boolean isUseCustomView() {
        return useCustomView;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public Source getSource() {
        return source;
    }

    public Map<String, Object> getMetaData() {
        // The view wraps the current map; a later setMetaData installs a new map that an earlier
        // view does not see.
        return Collections.unmodifiableMap(metaData);
    }

    /** True for a download or install progress notification. */
    public boolean isProgress() {
        // Both a percentage and an indeterminate bar count as progress.
        return progress != NO_PROGRESS;
    }

    String getLargeIconUrl() {
        return largeIconUrl;
    }

    String getBigPictureUrl() {
        return bigPictureUrl;
    }

    /**
     * Builds the Android notification; the pictures are those loaded for the URLs (or null).
     */
    NotificationCompat.Builder toBuilder(Bitmap largeIconFromUrl, Bitmap bigPicture, Bitmap appIcon) {
        // OnlyAlertOnce is on for progress notifications, so each update to one already shown does
        // not sound or vibrate again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(description)
                .setOngoing(pinned)
                .setAutoCancel(autoCancel)
                .setPriority(priority)
                .setOnlyAlertOnce(isProgress());
        // NO_PROGRESS, -2, matches neither branch, so no bar is set; 40 gives a determinate bar at
        // 40 of 100.
        if (progress == PROGRESS_INDETERMINATE) {
            builder.setProgress(0, 0, true);
        } else if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        // A picture loaded from the URL wins over the app icon; with neither, no large icon is
        // set.
        Bitmap largeIcon = largeIconFromUrl != null ? largeIconFromUrl : appIcon;
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // With a big picture, the description becomes the expanded summary; otherwise a non-null
        // description is shown as expandable big text.
        if (bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(description));
        } else if (description != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }
        // Actions appear in the order they were added.
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        // An explicit click intent always wins. The package's launch intent is used only when none
        // was set, setClickIntentByPackageName was called and a package name is known.
        PendingIntent click = clickPendingIntent;
        if (click == null && clickIntentByPackageName && packageName != null) {
            // Null when the package is not installed or has no launchable activity; the
            // notification then gets no tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The applicationId request code gives each notification id its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes an existing one with the same id and intent, and
                // FLAG_IMMUTABLE keeps its intent fixed once created.
                click = PendingIntent.getActivity(context, applicationId, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
        if (click != null) {
            builder.setContentIntent(click);
        }
        if (dismissPendingIntent != null) {
            builder.setDeleteIntent(dismissPendingIntent);
        }
        // 0, the default, means no timeout.
        if (timeoutAfter > 0) {
            builder.setTimeoutAfter(timeoutAfter);
        }
        return builder;
    }

    /** Which app's icon is the large icon: Ignite's, the set package's, or none. */
    String getLargeIconPackageName() {
        // When both are requested, the set package's icon wins over this app's own.
        // setLargeIconByPackageName without a package name falls back to this app's icon if
        // setLargeIconIgnite was called, and to null otherwise.
        if (largeIconByPackageName && packageName != null) {
            return packageName;
        }
        return largeIconIgnite ? context.getPackageName() : null;
    }
}
