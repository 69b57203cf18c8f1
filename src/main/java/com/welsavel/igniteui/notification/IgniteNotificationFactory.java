package com.welsavel.igniteui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotification;
import com.welsavel.ignite.notification.advanced.NotificationDismissBroadcastReceiver;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.util.PendingIntentUtils;
import com.welsavel.igniteui.MainActivity;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.activity.OptOutDialogHolderActivity;
import com.welsavel.igniteui.activity.app_info.MbaAppInfoActivity;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.newdynamic.DynamicUtils;
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver;
import com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver;
import com.welsavel.igniteui.receiver.NotificationActionsBroadcastReceiver;
import com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver;
import com.welsavel.igniteui.receiver.UserDismissNotificationBroadcastReceiver;
import com.welsavel.igniteui.reporting.source.SourceUtil;
import com.welsavel.igniteui.util.LocaleConfigResources;

/**
 * IgniteNotificationFactory is the builder for all notification types.
 * It is using IgniteNotification for constructing the underlying Android NotificationCompat object.
 */
public class IgniteNotificationFactory {

  /**
   * Log prefix built from the simple class name, so it reads "[IgniteNotificationFactory] " and
   * each Logger.d call below prepends it to its own message text.
   */
  public static final String TAG = "[" + IgniteNotificationFactory.class.getSimpleName() + "] ";
  /**
   * Fixed notification id exposed to other classes; the build methods in this class take their ids
   * from their callers and do not read this constant.
   */
  public static final int MBA_NOTIFICATION_ID = 9990;
  /**
   * Request code for the opt-out dialog PendingIntent in buildOptOutNotification. Because it does
   * not vary with taskId, PendingIntents built from it for different tasks match one another, and
   * FLAG_UPDATE_CURRENT makes the newest extras win.
   */
  public static final int OPT_OUT_REQUEST_CODE = 47563;

  /**
   * Returns a NotificationCompat priority constant, not a channel importance level;
   * getChannelAndImportance pairs this PRIORITY_DEFAULT value with the low-importance channel id.
   * Priority only takes effect on Android versions before notification channels; from Android 8
   * onward the channel's importance decides how the notification is shown.
   */
  public static int getImportanceLow() {
    return NotificationCompat.PRIORITY_DEFAULT;
  }

  /**
   * PRIORITY_LOW, paired in getChannelAndImportance with the min-importance channel used for
   * NotificationType.LOW_PRIORITY.
   */
  public static int getImportanceMin() {
    return NotificationCompat.PRIORITY_LOW;
  }

  /**
   * PRIORITY_MAX, paired in getChannelAndImportance with the heads-up channel used for
   * NotificationType.HEADS_UP.
   */
  public static int getImportanceHigh() {
    return NotificationCompat.PRIORITY_MAX;
  }

  public static IgniteNotification buildDownloadStartedNotification(final Context context, final int taskId,
                                                                    final NotificationType notificationType,
                                                                    final String title, final String description,
                                                                    final String cancelActionTitle,
                                                                    @Nullable final String largeIconUrl,
                                                                    final String flowType,
                                                                    @Nullable final Source notificationSource) {
    // The channel and priority come as a pair so they stay consistent: for example HEADS_UP yields
    // the heads-up channel with PRIORITY_MAX, and any type other than HEADS_UP or LOW_PRIORITY
    // falls through to the low channel with PRIORITY_DEFAULT.
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    Logger.d(TAG + "buildDownloadStartedNotification: ChannelId " + channelId);

    // taskId becomes the application id and is also the request code of the cancel PendingIntent
    // below, so the button and the notification refer to the same task. Pinned with autoCancel off
    // and indeterminate progress, because no percentage exists yet when a download begins.
    // notificationSource may be null.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setProgressIndeterminate()
        .setPinned(true)
        .setAutoCancel(false)
        .setPriority(importance)
        .setDescription(description)
        .setSource(notificationSource);

    // Gmba progress flows get the remote large icon and no cancel button; every other flow gets a
    // cancel button and keeps the default large icon. A null largeIconUrl leaves the large icon
    // untouched even in Gmba flows.
    if (DynamicUtils.isGmbaProgressNotification(flowType)) {
      if (largeIconUrl != null) {
        igniteNotification.setLargeIconFromUrl(largeIconUrl);
      }
    } else {
      // The cancel button broadcasts to CancelNotificationBroadcastReceiver carrying taskId as
      // cancel_application_id, so the receiver can tell which task to stop.
      igniteNotification.setAction(android.R.drawable.ic_menu_close_clear_cancel,
          cancelActionTitle,
          buildCancelAppBroadcastPendingIntent(context, taskId));
    }
    return igniteNotification;
  }

  public static IgniteNotification buildInstallStartedNotification(final Context context, final int taskId,
                                                                   final NotificationType notificationType,
                                                                   final String title, final String description,
                                                                   @Nullable final String largeIconUrl,
                                                                   final String flowType,
                                                                   @Nullable final Source notificationSource) {
    // Same channel lookup as the download builders, so an install notification posted for the same
    // NotificationType lands in the same channel as its download notification.
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    Logger.d(TAG + "buildInstallStartedNotification: ChannelId " + channelId);

    // Unlike buildDownloadStartedNotification this chain never calls setPinned and adds no cancel
    // action, so pinning stays at IgniteNotification's own default and the user gets no way to
    // abort the install from the notification.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setAutoCancel(false)
        .setDescription(description)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setPriority(importance)
        .setSource(notificationSource)
        .setProgressIndeterminate();

    // Only Gmba flows change anything after construction; every other flow returns the base
    // notification as built above.
    if (DynamicUtils.isGmbaProgressNotification(flowType)) {
      if (largeIconUrl != null) {
        igniteNotification.setLargeIconFromUrl(largeIconUrl);
      }
    }
    return igniteNotification;
  }

  public static IgniteNotification buildDownloadProgressNotification(final Context context, final int applicationId,
                                                                     final double progressPercentage, final NotificationType notificationType,
                                                                     final String title, final String content,
                                                                     final String actionTitle,
                                                                     @Nullable final String packageName,
                                                                     @Nullable final String largeIconUrl,
                                                                     final String flowType, Source source) {
    // Channel and priority are resolved from notificationType on every call, so successive
    // progress updates for one task keep the same channel as long as the caller passes the same
    // type.
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    Logger.d(TAG + "buildDownloadProgressNotification: ChannelId " + channelId);

    // The percentage is truncated by an int cast in both the formatted description and the
    // progress bar, so text and bar always agree: 42.9 becomes 42 in both places. Values below 0
    // or above 100 are passed through without clamping.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(applicationId)
        .setTitle(title)
        .setDescriptionWithFormat(content, String.valueOf((int) progressPercentage))
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setProgress((int) progressPercentage)
        .setPriority(importance)
        .setPinned(true)
        .setSource(source)
        .setAutoCancel(false);

    // The dismiss handler is attached only when packageName is known. Its extra joins the task id
    // and package with a dash, so applicationId 12 and package "com.example.app" give
    // "12-com.example.app", and the boolean flag extra marks the broadcast as a
    // progress-notification dismissal.
    if (packageName != null) {
      Logger.d(TAG + "add pendingIntent to the download progress notification for " + packageName);
      Intent dismissIntent = new Intent(context, NotificationDismissBroadcastReceiver.class);
      dismissIntent.putExtra(
          "STOP_DOWNLOAD_PROGRESS_NOTIFICATION_ID_PACKAGE_NAME_KEY", applicationId + "-" + packageName);
      dismissIntent.putExtra("STOP_DOWNLOAD_PROGRESS_NOTIFICATION_FLAG_KEY", true);
      // Request code applicationId keeps each task's dismiss intent separate. The FLAG_UPDATE_CURRENT
      // flags go through PendingIntentUtils for the mutability bit.
      PendingIntent dismissPendingIntent = PendingIntent
          .getBroadcast(context, applicationId, dismissIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
      igniteNotification.setDismissPendingIntent(dismissPendingIntent);
    }

    // The cancel button depends only on a non-null, non-empty actionTitle, not on flowType, so
    // here a Gmba flow can also show a cancel button if the caller supplies a title.
    if (actionTitle != null && !actionTitle.isEmpty()) {
      igniteNotification.setAction(android.R.drawable.ic_menu_close_clear_cancel,
          actionTitle,
          buildCancelAppBroadcastPendingIntent(context, applicationId));
    }
    // Both conditions are checked in one test; a non-Gmba flow never loads the remote icon even
    // when a URL is given.
    if (DynamicUtils.isGmbaProgressNotification(flowType) && largeIconUrl != null) {
      igniteNotification.setLargeIconFromUrl(largeIconUrl);
    }
    return igniteNotification;
  }

  public static IgniteNotification buildDownloadPendingNotification(final Context context, final int applicationId,
                                                                    final NotificationType notificationType,
                                                                    final String title, final String content,
                                                                    final String actionTitle,
                                                                    @Nullable final String largeIconUrl,
                                                                    final String flowType,
                                                                    @Nullable final Source notificationSource) {
    // The pending state reuses the shared channel lookup so it sits in the same channel as the
    // started and progress notifications built for the same type.
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    Logger.d(TAG + "buildDownloadPendingNotification: ChannelId " + channelId);

    // Indeterminate progress is set because the task is waiting and no percentage is known.
    // Pinning is deliberately left out of this chain and decided per flow below.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(applicationId)
        .setTitle(title)
        .setDescription(content)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setProgressIndeterminate()
        .setSource(notificationSource)
        .setPriority(importance);

    // Gmba flows are left unpinned with no cancel button; every other flow is pinned and gets a
    // cancel button. In the non-Gmba branch actionTitle is used without a null or empty check,
    // unlike buildDownloadProgressNotification.
    if (DynamicUtils.isGmbaProgressNotification(flowType)) {
      if (largeIconUrl != null) {
        igniteNotification.setLargeIconFromUrl(largeIconUrl);
      }
      igniteNotification.setPinned(false);
    } else {
      igniteNotification.setPinned(true);
      igniteNotification.setAction(android.R.drawable.ic_menu_close_clear_cancel,
          actionTitle,
          buildCancelAppBroadcastPendingIntent(context, applicationId));
    }

    return igniteNotification;
  }

  public static IgniteNotification buildInstallFailedNotification(Context context, int taskId, String appName,
                                                                  String modulesJson, String triggerSource, NotificationType notificationType, String title, String content,
                                                                  @Nullable String largeIconUrl, String cancelActionTitle,
                                                                  @Nullable String retryActionTitle,
                                                                  String flowType,
                                                                  Source source) {
    // Both PendingIntents target NotificationActionsBroadcastReceiver with request code taskId.
    // They stay separate only because their actions differ: PendingIntent matching compares
    // action, component, data, type and categories but ignores extras. Both carry state 2 under
    // key_intent_notifications_state.
    PendingIntent clickPendingIntent = buildNotificationActionPendingIntent(context, taskId
        , "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_TAPPED", modulesJson, triggerSource, 2
        , source);
    PendingIntent deletePendingIntent = buildNotificationActionPendingIntent(context, taskId
        , "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_DISMISS", modulesJson, triggerSource, 2
        , source);

    // The failure notification uses the same NotificationType-driven channel as the progress
    // notifications rather than a dedicated failure channel.
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    // appName is substituted into content through setDescriptionWithFormat. The cancel button, the
    // body tap and the swipe each reach a receiver with taskId, so the failure can be cleaned up
    // however the user reacts. setLargeIconIgnite sets the default large icon before any Gmba
    // override below.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setSmallIcon(R.drawable.notificationIconInstallFailed)
        .setTitle(title)
        .setDescriptionWithFormat(content, appName)
        .setLargeIconIgnite()
        .setAutoCancel(true)
        .setAction(android.R.drawable.ic_menu_close_clear_cancel, cancelActionTitle, buildCancelAppBroadcastPendingIntent(context, taskId))
        .setClickPendingIntent(clickPendingIntent)
        .setPriority(importance)
        .setSource(source)
        .setDismissPendingIntent(deletePendingIntent);

    // Gmba flows replace the large icon when a URL exists and call setAction again with icon 0 and
    // retryActionTitle, reusing clickPendingIntent, so the retry button sends the same TAPPED
    // broadcast as tapping the body. retryActionTitle is nullable and is not checked here.
    if (DynamicUtils.isGmbaProgressNotification(flowType)) {
      if (largeIconUrl != null) {
        igniteNotification.setLargeIconFromUrl(largeIconUrl);
      }
      igniteNotification.setAction(0, retryActionTitle, clickPendingIntent);
    }

    return igniteNotification;
  }

  public static IgniteNotification buildDownloadFailedManualRestartNotification(Context context, int taskId, String appName,
                                                                                String modulesJson, String triggerSource, NotificationType notificationType, String title,
                                                                                String content, @Nullable String largeIconUrl, String retryActionTitle,
                                                                                String flowType,
                                                                                @Nullable Source source) {
    // Three broadcasts to NotificationActionsBroadcastReceiver, all with request code taskId and
    // state 1, kept apart by their TAPPED, PLAY_CTA_TAPPED and DISMISS actions. If
    // buildInstallFailedNotification later runs for the same taskId, its TAPPED intent matches
    // this one and FLAG_UPDATE_CURRENT rewrites the state extra from 1 to 2.
    PendingIntent clickPendingIntent = buildNotificationActionPendingIntent(context, taskId
        , "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_TAPPED", modulesJson, triggerSource, 1
        , source);
    PendingIntent shouldRetryAtion = buildNotificationActionPendingIntent(context, taskId
        , "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_PLAY_CTA_TAPPED", modulesJson, triggerSource, 1
        , source);
    PendingIntent deletePendingIntent = buildNotificationActionPendingIntent(context, taskId
        , "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_DISMISS", modulesJson, triggerSource, 1
        , source);

    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    // The retry button fires the play-CTA broadcast while the body tap fires the TAPPED broadcast,
    // so the receiver can tell an explicit retry from a plain tap. autoCancel is on, so tapping
    // also removes the notification.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setSmallIcon(R.drawable.notificationIconDownloadFailed)
        .setTitle(title)
        .setLargeIconIgnite()
        .setAutoCancel(true)
        .setDescriptionWithFormat(content, appName)
        .setAction(android.R.drawable.ic_menu_close_clear_cancel, retryActionTitle, shouldRetryAtion)
        .setClickPendingIntent(clickPendingIntent)
        .setPriority(importance)
        .setSource(source)
        .setDismissPendingIntent(deletePendingIntent);

    // The remote large icon replaces the Ignite default only for Gmba flows with a non-null URL.
    if (DynamicUtils.isGmbaProgressNotification(flowType) && largeIconUrl != null) {
      igniteNotification.setLargeIconFromUrl(largeIconUrl);
    }
    return igniteNotification;
  }

  public static IgniteNotification buildInstallDoneNotification(Context context, int notificationId, String packageName,
                                                                NotificationType notificationType, String title, String content,
                                                                @Nullable Source notificationSource) {
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    Logger.d(TAG + "buildInstallDoneNotification: ChannelId " + channelId);

    // No PendingIntents are built here: setPackageName must precede setLargeIconByPackageName and
    // setClickIntentByPackageName, which both derive their values from the installed package.
    // notificationId is used as the application id, and autoCancel removes the notification after
    // the tap.
    return new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(notificationId)
        .setTitle(title)
        .setDescription(content)
        .setSmallIcon(R.drawable.ic_stat_check)
        .setPackageName(packageName)
        .setLargeIconByPackageName()
        .setClickIntentByPackageName()
        .setPriority(importance)
        .setSource(notificationSource)
        .setAutoCancel(true);
  }

  public static IgniteNotification buildCanceledNotification(Context context, int applicationId,
                                                             NotificationType notificationType,
                                                             String modulesJson, String triggerSource,
                                                             String title, String content,
                                                             @Nullable String largeIconUrl, String actionTitle, String flowType,
                                                             @Nullable Source source) {
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    Logger.d(TAG + "buildCancelledNotification: ChannelId " + channelId);

    // State 2 and request code applicationId match the TAPPED intent of
    // buildInstallFailedNotification for the same id, so whichever of the two is built later
    // supplies the extras both notifications deliver.
    PendingIntent clickPendingIntent = buildNotificationActionPendingIntent(context, applicationId,
        "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_TAPPED", modulesJson, triggerSource, 2, source);

    // The notification is explicitly unpinned and keeps the download icon even though the task
    // stopped. No autoCancel or dismiss intent is set here, unlike the failure builders.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(applicationId)
        .setTitle(title)
        .setDescription(content)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setPinned(false)
        .setSource(source)
        .setClickPendingIntent(clickPendingIntent)
        .setPriority(importance);

    // Gmba flows add a button with the download icon that reuses clickPendingIntent, so the button
    // and a body tap send the same broadcast with the same state.
    if (DynamicUtils.isGmbaProgressNotification(flowType)) {
      if (largeIconUrl != null) {
        igniteNotification.setLargeIconFromUrl(largeIconUrl);
      }
      igniteNotification.setAction(android.R.drawable.stat_sys_download, actionTitle, clickPendingIntent);
    }

    return igniteNotification;
  }

  public static IgniteNotification buildFolderCcpaNotification(Context context, String title, String description,
                                                               int taskId, int presentation, String sessionId, String processId,
                                                               NotificationType notificationType) {
    // The dismiss broadcast goes to UserDismissNotificationBroadcastReceiver and the tap launches
    // MainActivity, both tagged with the literal trigger source "smart_folder". notificationType
    // is used only as a string extra here; it does not select the channel.
    PendingIntent dimissIntent = buildUserDismissPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", "smart_folder", sessionId, processId, notificationType.toString());
    PendingIntent clickIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", "smart_folder", presentation, notificationType.toString(), sessionId, processId);

    // Channel and priority are fixed to the privacy-disclosure channel with PRIORITY_MAX rather
    // than taken from getChannelAndImportance, so this notification always uses that channel
    // whatever notificationType says. The Pair is unpacked only to match the shape of the other
    // builders.
    Pair<String, Integer> channelTypePair = Pair.create("com_dti_app_privacy_disclosure", NotificationCompat.PRIORITY_MAX);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(description)
        .setPriority(importance)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickIntent)
        .setDismissPendingIntent(dimissIntent);
    return igniteNotification;
  }

  public static IgniteNotification buildReminderNotification(Context context, int taskId, int desiredPresentation,
                                                             String triggerSource, String notificationType, String sessionId, String processId,
                                                             String title, String content, String actionTitle,
                                                             String notificationIconUrl, String carouselUrls) {
    // Body tap and swipe both carry taskId as request code, trigger source, session and process,
    // so the receivers can attribute the reaction to the right reminder.
    PendingIntent clickPendingIntent = buildGlobalNotificationTappedPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", triggerSource, desiredPresentation, notificationType, sessionId, processId);
    PendingIntent dismissLessInfo = buildUserDismissPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", triggerSource, sessionId, processId, notificationType);

    // The reminders channel is passed directly and setPriority is not called, so the priority
    // stays at IgniteNotification's default for the older Android versions that use it.
    IgniteNotification igniteNotification = new IgniteNotification(context, "com_dti_app_reminders", ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(content)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickPendingIntent)
        .setDismissPendingIntent(dismissLessInfo);

    // Pinning is decided at build time from context by the helper; a later change of that setting
    // does not affect a notification already built.
    igniteNotification.setPinned(IgniteNotificationFactoryHelper.Companion.shouldPinReminders(context));

    // TextUtils.isEmpty is true for both null and "", so a missing title skips the button. The
    // button reuses clickPendingIntent, so it behaves exactly like tapping the body.
    if (!TextUtils.isEmpty(actionTitle)) {
      igniteNotification.setAction(0, actionTitle, clickPendingIntent);
    }

    // carouselUrls is passed as a single string to setBigPictureFromUrl; any splitting into
    // several images would happen inside IgniteNotification.
    if (!TextUtils.isEmpty(carouselUrls)) {
      igniteNotification.setBigPictureFromUrl(carouselUrls);
    }

    // The large icon is applied last and only when a URL is present; otherwise the notification
    // keeps its default large icon.
    if (!TextUtils.isEmpty(notificationIconUrl)) {
      igniteNotification.setLargeIconFromUrl(notificationIconUrl);
    }
    return igniteNotification;
  }

  public static IgniteNotification buildOdfeNotificationWithOptOut(Context context, int taskId,
                                                                   int desiredPresentation, String sessionId, String subSessionId,
                                                                   String appListType, boolean isAdminNotification,
                                                                   String notificationType,
                                                                   LocaleConfigResources localeConfigResources) {
    // Four PendingIntents share request code taskId and stay separate by action: swipe, body tap,
    // action 1 and action 2. The action-2 intent passes presentation 6 in place of
    // desiredPresentation, so its receiver sees a different presentation from the other three.
    PendingIntent dismissIntent = buildUserDismissPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", appListType, sessionId, subSessionId, notificationType);
    PendingIntent clickIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", appListType, desiredPresentation, notificationType, sessionId, subSessionId);
    PendingIntent engageIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED", appListType, desiredPresentation, notificationType, sessionId, subSessionId);
    PendingIntent optOutIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_2_TAPPED", appListType, 6, notificationType, sessionId, subSessionId);
    // The variable engageAction holds the opt-out CTA text with the action-2 intent, and
    // optOutAction holds the alternate CTA text with the action-1 intent. They are added in that
    // order below, so the button showing the opt-out text comes first and fires the presentation-6
    // intent.
    NotificationCompat.Action engageAction = new NotificationCompat.Action(0, localeConfigResources.getOdfeNotificationOptOutCTA(), optOutIntent);
    NotificationCompat.Action optOutAction = new NotificationCompat.Action(0, localeConfigResources.getOdfeNotificationAlternateCTA(), engageIntent);

    // Reminders channel used directly, so no priority is set for this notification.
    String channelId = "com_dti_app_reminders";

    // Title and text come from localized config rather than parameters. Pinning follows
    // isAdminNotification, and the Source is derived from the notificationType string by
    // SourceUtil, so the same type string always maps to the same reporting source.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
            .setApplicationId(taskId)
            .setTitle(localeConfigResources.getOdfeNotificationTitle())
            .setDescription(localeConfigResources.getOdfeNotificationText())
            .setAutoCancel(true)
            .setPinned(isAdminNotification)
            .setSmallIcon(R.drawable.notificationIcon)
            .setClickPendingIntent(clickIntent)
            .addAction(engageAction)
            .addAction(optOutAction)
            .setDismissPendingIntent(dismissIntent)
            .setSource(SourceUtil.getSource(notificationType));
    return igniteNotification;
  }

  public static IgniteNotification buildOdfeOnboardingNotification(final Context context,
                                                                   final int taskId,
                                                                   final int desiredPresentation,
                                                                   final String sessionId,
                                                                   final String subSessionId,
                                                                   final String appListType,
                                                                   final String defaultNotificationType,
                                                                   final LocaleConfigResources localeConfigResources,
                                                                   final Boolean isAdminNotification) {
    // Swipe, body tap and engage PendingIntents all use request code taskId and differ only by
    // action, which keeps them separate while letting a rebuild for the same task refresh their
    // extras.
    final PendingIntent dismissIntent = buildUserDismissPendingIntent(
        context,
        taskId,
        "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION",
        appListType,
        sessionId,
        subSessionId,
        defaultNotificationType);

    final PendingIntent clickIntent = buildGlobalNotificationTappedPendingIntent(
        context,
        taskId,
        "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED",
        appListType,
        desiredPresentation,
        defaultNotificationType,
        sessionId,
        subSessionId);

    final PendingIntent engageIntent = buildGlobalNotificationTappedPendingIntent(
        context,
        taskId,
        "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED",
        appListType,
        desiredPresentation,
        defaultNotificationType,
        sessionId,
        subSessionId);

    // The single action uses icon 0 and the localized engage CTA, wired to the action-1 intent;
    // unlike buildOdfeNotificationWithOptOut there is no opt-out button.
    final NotificationCompat.Action engageAction = new NotificationCompat.Action(
        0,
        localeConfigResources.getOdfeNotificationEngageCTA(),
        engageIntent);

    final String channelId = "com_dti_app_reminders";
    // The big picture comes from the localized config image; setPinned receives the boxed
    // isAdminNotification parameter. Title, text and picture all come from localeConfigResources,
    // so the caller only supplies ids and session data.
    final IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(localeConfigResources.getOdfeNotificationTitle())
        .setDescription(localeConfigResources.getOdfeNotificationText())
        .setBigPictureFromUrl(localeConfigResources.getOdfeNotificationImage())
        .setAutoCancel(true)
        .setPinned(isAdminNotification)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickIntent)
        .addAction(engageAction)
        .setDismissPendingIntent(dismissIntent)
        .setSource(SourceUtil.getSource(defaultNotificationType));
    return igniteNotification;
  }

  public static IgniteNotification buildOptInFotaNotification(final Context context,
                                                              final int taskId,
                                                              final int desiredPresentation,
                                                              final String sessionId,
                                                              final String subSessionId,
                                                              final String appListType,
                                                              final UiConfig uiConfig,
                                                              final String defaultNotificationType,
                                                              final LocaleConfigResources localeConfigResources) {
    // Same three-intent layout as the Odfe onboarding builder: swipe to the user-dismiss receiver,
    // body tap and action 1 launching MainActivity, all keyed by taskId.
    final PendingIntent dismissIntent = buildUserDismissPendingIntent(
        context,
        taskId,
        "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION",
        appListType,
        sessionId,
        subSessionId,
        defaultNotificationType);

    final PendingIntent clickIntent = buildGlobalNotificationTappedPendingIntent(
        context,
        taskId,
        "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED",
        appListType,
        desiredPresentation,
        defaultNotificationType,
        sessionId,
        subSessionId);

    final PendingIntent engageIntent = buildGlobalNotificationTappedPendingIntent(
        context,
        taskId,
        "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED",
        appListType,
        desiredPresentation,
        defaultNotificationType,
        sessionId,
        subSessionId);

    // Localized Fota engage CTA with icon 0, wired to the action-1 intent.
    final NotificationCompat.Action engageAction = new NotificationCompat.Action(
        0,
        localeConfigResources.getOptInFotaNotificationEngageCTA(),
        engageIntent);

    final String channelId = "com_dti_app_reminders";
    // Pinning comes from uiConfig.optInFotaWizardNotificationPinned rather than a parameter, so
    // this builder needs a UiConfig while the opt-out variant takes a boolean instead.
    final IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(localeConfigResources.getOptInFotaNotificationTitle())
        .setDescription(localeConfigResources.getOptInFotaNotificationText())
        .setBigPictureFromUrl(localeConfigResources.getOptInFotaNotificationImage())
        .setAutoCancel(true)
        .setPinned(uiConfig.optInFotaWizardNotificationPinned())
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickIntent)
        .addAction(engageAction)
        .setDismissPendingIntent(dismissIntent)
        .setSource(SourceUtil.getSource(defaultNotificationType));
    return igniteNotification;
  }

  public static IgniteNotification buildOptInFotaNotificationWithOptOut(Context context, int taskId,
                                                                        int desiredPresentation, String sessionId,
                                                                        String subSessionId, String appListType,
                                                                        boolean isAdminNotification,
                                                                        String notificationType,
                                                                        LocaleConfigResources localeConfigResources) {
    // Same four-intent layout as buildOdfeNotificationWithOptOut; the action-2 intent again
    // carries presentation 6 instead of desiredPresentation.
    PendingIntent dismissIntent = buildUserDismissPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", appListType, sessionId, subSessionId, notificationType);
    PendingIntent clickIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", appListType, desiredPresentation, notificationType, sessionId, subSessionId);
    PendingIntent engageIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED", appListType, desiredPresentation, notificationType, sessionId, subSessionId);
    PendingIntent optOutIntent = buildGlobalNotificationTappedPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_2_TAPPED", appListType, 6, notificationType, sessionId, subSessionId);
    // As in the Odfe opt-out builder, engageAction pairs the opt-out CTA text with the action-2
    // intent and optOutAction pairs the alternate CTA with the action-1 intent, and engageAction
    // is added first.
    NotificationCompat.Action engageAction = new NotificationCompat.Action(0, localeConfigResources.getOptInFotaNotificationOptOutCTA(), optOutIntent);
    NotificationCompat.Action optOutAction = new NotificationCompat.Action(0, localeConfigResources.getOptInFotaNotificationAlternateCTA(), engageIntent);

    String channelId = "com_dti_app_reminders";

    // Fota-specific title and text, pinned according to isAdminNotification, with the reporting
    // Source mapped from the notificationType string.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
            .setApplicationId(taskId)
            .setTitle(localeConfigResources.getOptInFotaNotificationTitle())
            .setDescription(localeConfigResources.getOptInFotaNotificationText())
            .setAutoCancel(true)
            .setPinned(isAdminNotification)
            .setSmallIcon(R.drawable.notificationIcon)
            .setClickPendingIntent(clickIntent)
            .addAction(engageAction)
            .addAction(optOutAction)
            .setDismissPendingIntent(dismissIntent)
            .setSource(SourceUtil.getSource(notificationType));
    return igniteNotification;
  }

  public static IgniteNotification buildCcpaNotification(Context context, int taskId, int presentationType,
                                                         String sessionId, String processId, NotificationType notificationType) {

    // Unlike buildFolderCcpaNotification, the channel and priority here follow notificationType
    // through getChannelAndImportance.
    Pair<String, Integer> channelTypePair = getChannelAndImportance(notificationType);
    String channelId = channelTypePair.first;
    int importance = channelTypePair.second;

    // Both intents use the literal trigger source "ignite_core_process" and the string form of
    // notificationType, so receivers see the same values for swipe and tap.
    PendingIntent dismissIntent = buildUserDismissPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", "ignite_core_process", sessionId, processId, notificationType.toString());
    PendingIntent clickIntent = buildGlobalNotificationTappedPendingIntent(context, taskId,
        "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", "ignite_core_process", presentationType,
        notificationType.toString(), sessionId, processId);

    // The title is resolved to a string here while the description is passed as a resource id,
    // using a different setDescription overload than the other builders.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(context.getString(R.string.ccpa_compliance_notification_title))
        .setDescription(R.string.ccpa_compliance_notification_description)
        .setPriority(importance)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickIntent)
        .setDismissPendingIntent(dismissIntent);
    return igniteNotification;
  }

  public static IgniteNotification buildWizardNotification(Context context, int taskId, int responseType,
                                                           String triggerSource, String notificationType,
                                                           String sessionId, String processId,
                                                           String title, String content,
                                                           String firstActionTitle, String secondActionTitle,
                                                           String thirdActionTitle,
                                                           String notificationIconUrl, String carouselUrls) {
    // Only the trigger source is logged, which helps trace which flow asked for the wizard.
    Logger.d(TAG + "buildWizardNotification: triggerSource " + triggerSource);
    // Five PendingIntents, all with request code taskId and told apart by action. Body tap and
    // action 1 launch MainActivity through buildGlobalNotificationTappedPendingIntent; action 2 is
    // a broadcast to GlobalNotificationBroadcastReceiver flagged as a dismissal; action 3 launches
    // MainActivity directly with presentation 5 instead of responseType.
    PendingIntent clickPendingIntent = buildGlobalNotificationTappedPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent dismissLessInfo = buildUserDismissPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", triggerSource, sessionId, processId, notificationType);
    PendingIntent firstActionPendingIntent = buildGlobalNotificationTappedPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent secondActionPendingIntent = buildGlobalDismissPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_2_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent thirdActionPendingIntent = buildMainActivityPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_3_TAPPED", triggerSource, 5, notificationType, sessionId, processId);


    // Reminders channel used directly; no setPriority call, so the default priority applies.
    String channelId = "com_dti_app_reminders";

    // autoCancel is on, and the Source is mapped from the notificationType string so reporting can
    // attribute taps and dismissals.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(content)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickPendingIntent)
        .setDismissPendingIntent(dismissLessInfo)
        .setSource(SourceUtil.getSource(notificationType));

    // Order matters: the reminder-type check runs first, so a type that is a reminder uses the
    // reminder pin rule even when the wizard check would also pass. Only when neither applies is
    // the notification pinned unconditionally.
    if (IgniteNotificationFactoryHelper.Companion.isReminderType(context, notificationType)) {
        igniteNotification.setPinned(IgniteNotificationFactoryHelper.Companion.shouldPinReminders(context));
    } else if (IgniteNotificationFactoryHelper.Companion.isNotificationWizard(context)) {
        igniteNotification.setPinned(IgniteNotificationFactoryHelper.Companion.shouldPinNotificationWizard(context));
    } else {
        igniteNotification.setPinned(true);
    }

    // Each button is added only when its title is non-null and non-empty, in the fixed order
    // action 1, 2, 3; all three use icon 0.
    if (!TextUtils.isEmpty(firstActionTitle)) {
      igniteNotification.setAction(0, firstActionTitle, firstActionPendingIntent);
    }

    if (!TextUtils.isEmpty(secondActionTitle)) {
      igniteNotification.setAction(0, secondActionTitle, secondActionPendingIntent);
    }

    if (!TextUtils.isEmpty(thirdActionTitle)) {
      igniteNotification.setAction(0, thirdActionTitle, thirdActionPendingIntent);
    }

    // Big picture and large icon are both optional and applied only when their strings are
    // non-empty, after the buttons are set.
    if (!TextUtils.isEmpty(carouselUrls)) {
      igniteNotification.setBigPictureFromUrl(carouselUrls);
    }
    if (!TextUtils.isEmpty(notificationIconUrl)) {
      igniteNotification.setLargeIconFromUrl(notificationIconUrl);
    }
    return igniteNotification;
  }

  public static IgniteNotification buildSuppressionReminderNotification(Context context, int taskId, int responseType,
                                                                        String triggerSource, String notificationType,
                                                                        String sessionId, String processId,
                                                                        String title, String content,
                                                                        String notificationIconUrl, String carouselUrls) {
    // Only a body tap and a swipe are wired; this builder adds no action buttons.
    PendingIntent clickPendingIntent = buildGlobalNotificationTappedPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent dismissLessInfo = buildUserDismissPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", triggerSource, sessionId, processId, notificationType);


    // Uses the recommendations channel rather than the reminders channel used by the other
    // reminder builders.
    String channelId = "com_dti_app_recommendations";

    // No autoCancel, no priority and no Source are set, so those stay at IgniteNotification's
    // defaults.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(content)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickPendingIntent)
        .setDismissPendingIntent(dismissLessInfo);

    // Pinning follows the same reminder rule as buildReminderNotification.
    igniteNotification.setPinned(IgniteNotificationFactoryHelper.Companion.shouldPinReminders(context));

    if (!TextUtils.isEmpty(carouselUrls)) {
      igniteNotification.setBigPictureFromUrl(carouselUrls);
    }

    if (!TextUtils.isEmpty(notificationIconUrl)) {
      igniteNotification.setLargeIconFromUrl(notificationIconUrl);
    }
    return igniteNotification;
  }

  public static IgniteNotification buildIntervalWizardNotification(Context context, int taskId, int responseType,
                                                                   String triggerSource, String notificationType,
                                                                   String sessionId, String processId,
                                                                   String title, String content,
                                                                   String firstActionTitle, String secondActionTitle,
                                                                   String thirdActionTitle,
                                                                   String notificationIconUrl, String carouselUrls) {
    Logger.d(TAG + "buildIntervalWizardNotification: triggerSource " + triggerSource);
    // Same five-intent layout as buildWizardNotification: tap and action 1 open MainActivity,
    // action 2 is the flagged dismiss broadcast, action 3 opens MainActivity directly with
    // presentation 5.
    PendingIntent clickPendingIntent = buildGlobalNotificationTappedPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent dismissLessInfo = buildUserDismissPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", triggerSource, sessionId, processId, notificationType);
    PendingIntent firstActionPendingIntent = buildGlobalNotificationTappedPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent secondActionPendingIntent = buildGlobalDismissPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_2_TAPPED", triggerSource, responseType, notificationType, sessionId, processId);
    PendingIntent thirdActionPendingIntent = buildMainActivityPendingIntent(context, taskId
        , "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_3_TAPPED", triggerSource, 5, notificationType, sessionId, processId);
    // The custom-view flag is widened here: it is true when the global config enables it or when a
    // carousel is supplied. Config off with carouselUrls "x" gives true; config off with
    // carouselUrls null or "" gives false.
    boolean appTryItEnabled = isCustomViewForAllEnabled() || !TextUtils.isEmpty(carouselUrls);
    // Source is computed once and reused in the chain below.
    Source source = SourceUtil.getSource(notificationType);
    IgniteNotification igniteNotification = new IgniteNotification(context, "com_dti_app_reminders", ThrottableNotificationType.ADMIN, appTryItEnabled)
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(content)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.notificationIcon)
        .setClickPendingIntent(clickPendingIntent)
        .setDismissPendingIntent(dismissLessInfo)
        .setSource(source);

    // Pinning uses the interval-wizard rule from the helper instead of the reminder or
    // notification-wizard rules used by buildWizardNotification.
    igniteNotification.setPinned(IgniteNotificationFactoryHelper.Companion.shouldPinIntervalWizard(context));

    // Buttons 1 to 3 are added only for non-empty titles, in order, each with icon 0.
    if (!TextUtils.isEmpty(firstActionTitle)) {
      igniteNotification.setAction(0, firstActionTitle, firstActionPendingIntent);
    }

    if (!TextUtils.isEmpty(secondActionTitle)) {
      igniteNotification.setAction(0, secondActionTitle, secondActionPendingIntent);
    }

    if (!TextUtils.isEmpty(thirdActionTitle)) {
      igniteNotification.setAction(0, thirdActionTitle, thirdActionPendingIntent);
    }

    // The optional carousel is what also switched on the custom view above, so a non-empty
    // carouselUrls both enables that view and supplies its images.
    if (!TextUtils.isEmpty(carouselUrls)) {
      igniteNotification.setBigPictureFromUrl(carouselUrls);
    }

    if (!TextUtils.isEmpty(notificationIconUrl)) {
      igniteNotification.setLargeIconFromUrl(notificationIconUrl);
    }
    return igniteNotification;
  }

  public static IgniteNotification buildOptOutNotification(Context context, int taskId, String sessionId,
                                                           String processId, String notificationType, String title,
                                                           String description, String action1, String action2,
                                                           long timeoutAfter) {
    // The swipe goes to UserDismissNotificationBroadcastReceiver and the negative button to
    // NotificationActionsBroadcastReceiver with the opt-out action-2 action, both keyed by taskId
    // and tagged "ignite_core_process".
    PendingIntent dismissIntent = buildUserDismissPendingIntent(context, taskId, "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION", "ignite_core_process", sessionId, processId, notificationType);
    PendingIntent negativeAction = buildActionBroadcastPendingIntent(context, taskId, "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION_OPT_OUT_ACTION_2", "ignite_core_process", sessionId, processId, notificationType);
    // The positive button opens OptOutDialogHolderActivity directly with task, session and process
    // extras. FLAG_ACTIVITY_NEW_TASK is added because the activity is started from a PendingIntent
    // outside any existing activity task.
    Intent positiveActionIntent = new Intent(context, OptOutDialogHolderActivity.class);
    positiveActionIntent.putExtra("key_intent_notifications_task_id", taskId);
    positiveActionIntent.putExtra("sessionId", sessionId);
    positiveActionIntent.putExtra("keyProcessId", processId);
    positiveActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Uses the fixed OPT_OUT_REQUEST_CODE instead of taskId. Every opt-out notification's positive
    // action therefore shares one request code for OptOutDialogHolderActivity. FLAG_UPDATE_CURRENT
    // replaces the extras of an existing matching PendingIntent with the newest ones.
    PendingIntent positiveAction = PendingIntent.getActivity(context, OPT_OUT_REQUEST_CODE, positiveActionIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));

    // Default channel, with no priority set, unlike the reminders and recommendations channels
    // used by the other prompts.
    String channelId = "com_dti_app_default";

    // action1 is wired to the positive dialog intent and action2 to the negative broadcast.
    // setTimeoutAfter receives the caller's value unchanged; no tap intent is set, so only the
    // buttons and the swipe report back.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(description)
        .setSmallIcon(R.drawable.notificationIcon)
        .setDismissPendingIntent(dismissIntent)
        .setAction(0, action1, positiveAction)
        .setAction(0, action2, negativeAction)
        .setTimeoutAfter(timeoutAfter)
        .setAutoCancel(true);
    return igniteNotification;
  }

  public static IgniteNotification buildSilentInstallForAppsDoneNotification(Context context, int taskId, String title,
                                                                             String description,
                                                                             String moreInfoActionTitle,
                                                                             String okActionTitle,
                                                                             String previewImageUrl,
                                                                             String sessionId,
                                                                             String triggerSource,
                                                                             String processId, String flowType) {
    // Fixed silent-install channel; no NotificationType is consulted.
    String channelId = "com_dti_app_install_silent";
    Logger.d(TAG + "buildSilentInstallDoneNotification: ChannelId " + channelId);

    // More-info and body tap both open MbaAppInfoActivity with request code taskId; their
    // different action strings keep them separate PendingIntents. 3003 and 3006 are passed through
    // as the EVENT_CODE extra so the activity can tell the two entry points apart.
    PendingIntent moreInfoPendingIntent = buildSilentInstallActionGMBAPendingIntent(context,
        taskId,
        3003,
        "com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver_MoreInfoButtonClicked",
        sessionId, triggerSource,
        processId, flowType);
    PendingIntent tappedPendingIntent = buildSilentInstallActionGMBAPendingIntent(
        context,
        taskId,
        3006,
        "com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver_TAPPED",
        sessionId,
        triggerSource,
        processId,
        flowType);
    // The dismiss PendingIntent is a broadcast to
    // SilentInstallNotificationManagerBroadcastReceiver with EVENT_CODE 3007, and it is reused for
    // both the swipe and the OK button below, so both report the same event.
    PendingIntent deleteBasedPendingIntent = buildDismissActionGMBAPendingIntent(context,
        taskId,
        3007,
        "com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver_DISMISS",
        sessionId, triggerSource,
        processId, flowType);

    // Pinned yet autoCancel on. setLargeIconIgnite runs before setBigPictureFromUrl, and
    // previewImageUrl is used without an empty check. Priority 0 equals
    // NotificationCompat.PRIORITY_DEFAULT.
    IgniteNotification igniteNotification = new IgniteNotification(context, channelId, ThrottableNotificationType.ADMIN, isCustomViewForAllEnabled())
        .setApplicationId(taskId)
        .setTitle(title)
        .setDescription(description)
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setPinned(true)
        .setAutoCancel(true)
        .setClickPendingIntent(tappedPendingIntent)
        .setDismissPendingIntent(deleteBasedPendingIntent)
        .setAction(0, moreInfoActionTitle, moreInfoPendingIntent)
        .setAction(0, okActionTitle, deleteBasedPendingIntent)
        .setLargeIconIgnite()
        .setBigPictureFromUrl(previewImageUrl)
        .setPriority(0);
    return igniteNotification;
  }

  /**
   * Wraps createNotificationActionIntent in a broadcast PendingIntent whose request code is
   * taskId, so several actions for one task stay separate only through their action strings.
   */
  public static PendingIntent buildActionBroadcastPendingIntent(Context context, int taskId, String action, String triggerSource, String sessionId, String processId, String notificationType) {
    Intent buttonIntent = createNotificationActionIntent(context, taskId, action, triggerSource, sessionId, processId, notificationType);
    PendingIntent buttonPIntent = PendingIntent.getBroadcast(context, taskId, buttonIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return buttonPIntent;
  }


  /**
   * Builds the broadcast Intent for NotificationActionsBroadcastReceiver. notificationId is
   * written under both the task-id key and notification_id, so receivers reading either key get
   * the same value.
   */
  public static Intent createNotificationActionIntent(Context context, int notificationId, String action, String triggerSource, String sessionId, String processId, String notificationType) {
    Intent buttonIntent = new Intent(context, NotificationActionsBroadcastReceiver.class);
    buttonIntent.setAction(action);
    buttonIntent.putExtra("sessionId", sessionId);
    buttonIntent.putExtra("keyProcessId", processId);
    buttonIntent.putExtra("key_intent_notifications_task_id", notificationId);
    buttonIntent.putExtra("key_intent_notifications_trigger_source", triggerSource);
    buttonIntent.putExtra("notificationType", notificationType);
    buttonIntent.putExtra("notification_id", notificationId);
    return buttonIntent;
  }

  /**
   * Fills the given Intent in place and returns the same instance. setFlags replaces any flags
   * already on the Intent with FLAG_ACTIVITY_NEW_TASK, and adding CATEGORY_DEFAULT changes the
   * Intent's identity for PendingIntent matching. responseType is stored as EVENT_CODE.
   */
  public static Intent getGMBAActionIntent(Intent intent, int notificationId, int responseType,
                                           String action, String sessionId, String triggerSource,
                                           String processId, String flowType) {
    intent.setAction(action);
    intent.putExtra("trigger_source", triggerSource);
    intent.putExtra("action_notification_id", notificationId);
    intent.putExtra("session_id", sessionId);
    intent.putExtra("process_id", processId);
    intent.putExtra("flow_type", flowType);
    intent.putExtra("EVENT_CODE", responseType);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * MainActivity.buildMainActivityLaunchedIntent supplies the extras; setAction afterwards
   * replaces whatever action it set, which is what keeps tap, action 1 and action 2 PendingIntents
   * for one id apart.
   */
  public static PendingIntent buildGlobalNotificationTappedPendingIntent(Context context, int id, String action,
                                                                         String triggerSource, int responseType, String notificationType,
                                                                         String sessionID, String processId) {
    Intent activityIntent = MainActivity.buildMainActivityLaunchedIntent(context, id, triggerSource, responseType, notificationType, sessionID, processId, true);
    activityIntent.setAction(action);

    // FLAG_IMMUTABLE is set directly here rather than through PendingIntentUtils, combined with
    // FLAG_UPDATE_CURRENT so a rebuild for the same id and action refreshes the extras.
    PendingIntent clickPIntent = PendingIntent.getActivity(context, id,
        activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return clickPIntent;
  }

  /**
   * Broadcast to GlobalNotificationBroadcastReceiver carrying task, trigger source, presentation,
   * type, session and process, plus ACTION_DISMISS set to true so the receiver can treat it as a
   * dismissing action.
   */
  public static PendingIntent buildGlobalDismissPendingIntent(Context context, int id, String action, String triggerSource, int responseType, String notificationType, String sessionId, String processId) {
    Intent dismissIntent = new Intent(context, GlobalNotificationBroadcastReceiver.class);
    dismissIntent.setAction(action);
    dismissIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TASK_ID", id);
    dismissIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TRIGGER_SOURCE", triggerSource);
    dismissIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.PRESENTATION", responseType);
    dismissIntent.putExtra("notificationType", notificationType);
    dismissIntent.putExtra("sessionId", sessionId);
    dismissIntent.putExtra("keyProcessId", processId);
    dismissIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.ACTION_DISMISS", true);
    PendingIntent dismissPIntent = PendingIntent.getBroadcast(context, id,
        dismissIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return dismissPIntent;
  }

  /**
   * Launches MainActivity directly with launchedByNotification set. The appListType extra receives
   * the integer id, and notification_id repeats it.
   */
  public static PendingIntent buildMainActivityPendingIntent(Context context, int id, String action,
                                                             String triggerSource, int responseType,
                                                             String notificationType, String sessionId, String processId) {
    Intent activityIntent = new Intent(context, MainActivity.class);
    activityIntent.setAction(action);
    activityIntent.putExtra("launchedByNotification", true);
    activityIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TASK_ID", id);
    activityIntent.putExtra("appListType", id);
    activityIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TRIGGER_SOURCE", triggerSource);
    activityIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.PRESENTATION", responseType);
    activityIntent.putExtra("notificationType", notificationType);
    activityIntent.putExtra("sessionId", sessionId);
    activityIntent.putExtra("keyProcessId", processId);
    activityIntent.putExtra("notification_id", id);
    // Only FLAG_IMMUTABLE is passed, without FLAG_UPDATE_CURRENT, so if a matching PendingIntent
    // with the same id and action already exists, the system returns it with its earlier extras.
    PendingIntent mainActivityClickPIntent = PendingIntent.getActivity(context, id,
        activityIntent, PendingIntent.FLAG_IMMUTABLE);
    return mainActivityClickPIntent;
  }

  /**
   * Broadcast to UserDismissNotificationBroadcastReceiver used by the reminder, wizard, Ccpa and
   * opt-out builders as their swipe handler; id is written both as task id and notification_id.
   */
  public static PendingIntent buildUserDismissPendingIntent(Context context, int id, String action,
                                                            String triggerSource, String sessionId,
                                                            String processId, String notificationType) {
    Intent dismissIntent = new Intent(context, UserDismissNotificationBroadcastReceiver.class);
    dismissIntent.setAction(action);
    dismissIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TASK_ID", id);
    dismissIntent.putExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TRIGGER_SOURCE", triggerSource);
    dismissIntent.putExtra("notificationType", notificationType);
    dismissIntent.putExtra("sessionId", sessionId);
    dismissIntent.putExtra("keyProcessId", processId);
    dismissIntent.putExtra("notification_id", id);

    PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, id,
        dismissIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return dismissPendingIntent;
  }

  /**
   * Passes null for session, process and notification type, so these broadcasts carry those extras
   * as null. The install config JSON, the state number and the Source are added on top, so the
   * receiver can act on the failed or cancelled task.
   */
  public static PendingIntent buildNotificationActionPendingIntent(Context context, int notificationId, String action,
                                                                   String installConfigJson, String triggerSource, int responseType,
                                                                   Source source) {
    Intent applyUserActionIntent = createNotificationActionIntent(context, notificationId, action, triggerSource, null, null, null);
    applyUserActionIntent.putExtra("key_intent_notifications_json_app_prod_info", installConfigJson);
    applyUserActionIntent.putExtra("key_intent_notifications_state", responseType);
    applyUserActionIntent.putExtra("key_intent_notifications_source", source);

    PendingIntent applyUserActionPendingIntent = PendingIntent.getBroadcast(context, notificationId,
        applyUserActionIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return applyUserActionPendingIntent;
  }

  /**
   * Broadcast variant of the Gmba intent, aimed at
   * SilentInstallNotificationManagerBroadcastReceiver, with request code notificationId.
   */
  public static PendingIntent buildDismissActionGMBAPendingIntent(Context context, int notificationId, int responseType, String action, String sessionId, String triggerSource, String processId, String flowType) {
    PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notificationId,
        getGMBAActionIntent(new Intent(context, SilentInstallNotificationManagerBroadcastReceiver.class),
            notificationId,
            responseType,
            action,
            sessionId, triggerSource, processId, flowType), PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return dismissPendingIntent;
  }

  /**
   * Activity variant of the Gmba intent, opening MbaAppInfoActivity with request code
   * notificationId.
   */
  public static PendingIntent buildSilentInstallActionGMBAPendingIntent(Context context, int notificationId, int responseType, String action, String sessionId, String triggerSource, String processId, String flowType) {
    PendingIntent dismissPendingIntent = PendingIntent.getActivity(context, notificationId,
        getGMBAActionIntent(new Intent(context, MbaAppInfoActivity.class),
            notificationId,
            responseType,
            action,
            sessionId, triggerSource, processId, flowType), PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return dismissPendingIntent;
  }

  /**
   * Every call with the same notificationId yields a matching PendingIntent, since action, target
   * and request code are identical; FLAG_UPDATE_CURRENT only rewrites the same
   * cancel_application_id value.
   */
  public static PendingIntent buildCancelAppBroadcastPendingIntent(Context context, int notificationId) {
    Intent cancelAppBroadcastIntent = new Intent(context, CancelNotificationBroadcastReceiver.class);
    cancelAppBroadcastIntent.setAction("com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver_CancelButtonClicked");
    cancelAppBroadcastIntent.putExtra("cancel_application_id", notificationId);

    PendingIntent cancelButtonPendingIntent = PendingIntent.getBroadcast(context, notificationId,
        cancelAppBroadcastIntent, PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    return cancelButtonPendingIntent;
  }

  /**
   * Reads the config through the default controller on each call, so a config change affects
   * notifications built afterwards, not ones already built.
   */
  public static boolean isCustomViewForAllEnabled() {
    return Ignite.getDefaultController().getIgniteConfig().notificationCustomViewForAllEnabled();
  }

  /**
   * notificationType must be non-null because equals is called on it. HEADS_UP maps to the
   * heads-up channel with PRIORITY_MAX, LOW_PRIORITY to the min channel with PRIORITY_LOW, and
   * every other value to the low channel with PRIORITY_DEFAULT.
   */
  public static Pair<String, Integer> getChannelAndImportance(NotificationType notificationType) {
    Pair<String, Integer> channelTypePair;
    if (notificationType.equals(NotificationType.HEADS_UP)) {
      channelTypePair = Pair.create("com_dti_app_heads_up_default", getImportanceHigh());
    } else if (notificationType.equals(NotificationType.LOW_PRIORITY)) {
      channelTypePair = Pair.create("com_dti_app_actions_importance_min", getImportanceMin());
    } else {
      channelTypePair = Pair.create("com_dti_app_actions_importance_low", getImportanceLow());
    }
    return channelTypePair;
  }
}
