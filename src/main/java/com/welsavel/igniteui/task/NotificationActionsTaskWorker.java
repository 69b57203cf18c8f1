/*
 * Handles taps and dismissals on notifications that arrive as tasks. onStartTask reads the task
 * extras. If they carry a JSON app payload, it rebuilds an AppProductionExtension, fills in extra
 * details from the main repository's dynamic app list, and passes it to handleAppActions.
 * Otherwise handleBasicActions runs, and it only acts on opt-out notifications. Each path reports
 * Medusa events chosen by the action string and the stored state. Depending on the action, it may
 * also dismiss the notification by id, close the drawer, open a store page or start a download.
 * After the handling it calls jobDone.
 */
package com.welsavel.igniteui.task;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.notification.advanced.NotificationManager;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.web.wizardv3.model.ApplicationWeb;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActionsTaskWorker extends TaskWorker {

    /**
     * Every action string is this base plus a suffix, and the switch statements below match the
     * task's action against these exact values.
     */
    public static final String INTENT_NOTIFICATION_ACTION_BASE = "com.welsavel.ignite.intent.action.NOTIFICATIONS_ACTION";
    public static final String INTENT_NOTIFICATION_ACTION_TAPPED = INTENT_NOTIFICATION_ACTION_BASE + "_TAPPED";
    public static final String INTENT_NOTIFICATION_ACTION_PLAY_CTA_TAPPED = INTENT_NOTIFICATION_ACTION_BASE + "_PLAY_CTA_TAPPED";
    public static final String INTENT_NOTIFICATION_ACTION_DISMISS = INTENT_NOTIFICATION_ACTION_BASE + "_DISMISS";
    public static final String INTENT_NOTIFICATION_ACTION_OPT_OUT_ACTION_1 = INTENT_NOTIFICATION_ACTION_BASE + "_OPT_OUT_ACTION_1";
    public static final String INTENT_NOTIFICATION_ACTION_OPT_OUT_ACTION_2 = INTENT_NOTIFICATION_ACTION_BASE + "_OPT_OUT_ACTION_2";
    public static final String INTENT_NOTIFICATION_ACTION_OPT_OUT_DEFAULT_TAPPED = INTENT_NOTIFICATION_ACTION_BASE + "_OPT_OUT_DEFAULT_TAPPED";
    /**
     * The state extra is read as an int that defaults to -1, so a missing state matches neither of
     * the state values below.
     */
    public static final String KEY_INTENT_NOTIFICATION_STATE = "key_intent_notifications_state";
    public static final String KEY_INTENT_NOTIFICATION_SOURCE = "key_intent_notifications_source";
    public static final String KEY_INTENT_NOTIFICATION_TASK_ID = "key_intent_notifications_task_id";
    public static final String KEY_INTENT_NOTIFICATION_JSON_APP_PROD_EXT = "key_intent_notifications_json_app_prod_info";
    public static final String KEY_INTENT_NOTIFICATION_TASK_TRIGGER_SOURCE = "key_intent_notifications_trigger_source";
    public static final String KEY_INTENT_REPORTING_NOTIFICATION_TYPE = "notificationType";
    private static final String TAG = "[" + NotificationActionsTaskWorker.class.getSimpleName() + "] ";
    /**
     * The state values are 1 for a download failure and 2 for an install failure. Any other state
     * skips the reporting branches, but the rest of the action still runs.
     */
    public static final int INTENT_NOTIFICATION_TYPE_DOWNLOAD_INFO = 1;
    public static final int INTENT_NOTIFICATION_STATE_INSTALL_INFO = 2;
    public static final String PLAY_STORE_PREFIX_MARKET = "market://details?id=";
    public static final String PLAY_STORE_PREFIX_HTTPS = "https://play.google.com/store/apps/details?id=";

    /**
     * Only OPT_OUT_ACTION_2 is acted on here. OPT_OUT_ACTION_1, OPT_OUT_DEFAULT_TAPPED and any
     * other action reach the default branch and are only logged.
     */
    private void handleOptOutActions(Context context, TaskInfo taskInfo, String notificationType) {
        Map<String, String> extras = new HashMap<>();
        extras.put(KEY_INTENT_REPORTING_NOTIFICATION_TYPE, notificationType);
        switch(taskInfo.getAction()) {
            case INTENT_NOTIFICATION_ACTION_OPT_OUT_ACTION_2:
                // A single tap reports two separate events, and both carry the same extras map
                // holding the notification type.
                Ignite.getDefaultController().getReportingFacade().report(
                        new MedusaReportingEvent.NotificationOptOutActionTwoEvent(taskInfo, context.getPackageName(),
                                        extras));
                Ignite.getDefaultController().getReportingFacade().report(
                        new MedusaReportingEvent.NotificationOptOutUnsubscribeNegativeEvent(taskInfo, context.getPackageName(),
                                        extras));
                // The pending system dismiss of the first-boot opt-out notification is cancelled
                // first, and only then is the notification itself removed.
                cancelOptOutSystemDismiss();
                dismissNotification(context, taskInfo);
                break;

            default:
                Logger.d(TAG + "handleOptOutActions: No valid optOut action.");
                break;
        }
    }

    @VisibleForTesting
    public void cancelOptOutSystemDismiss(){
        FirstBootOptOutNotificationUIGate.Companion.cancelNotificationSystemDismiss();
    }

    @VisibleForTesting
    public void dismissNotification(Context context, TaskInfo taskInfo) {
        // -1 means no notification id was stored. In that case nothing is dismissed and no error
        // is raised.
        int notificationId = taskInfo.getInt(KEY_INTENT_NOTIFICATION_TASK_ID, -1);
        if (notificationId != -1) {
            IgniteNotificationManager.getInstance(context).dismissByApplicationId(notificationId);
        }
    }

    @VisibleForTesting
    public void handleAppActions(Context context, AppProductionExtension app, TaskInfo taskInfo) {
        // The state only decides which failure event is reported. The dismissal, store launch or
        // download for the action happens whatever the state is.
        int state = taskInfo.getInt(KEY_INTENT_NOTIFICATION_STATE, -1);
        switch (taskInfo.getAction()) {
            case INTENT_NOTIFICATION_ACTION_DISMISS:
                if (state == INTENT_NOTIFICATION_TYPE_DOWNLOAD_INFO) {
                    Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppDownloadFailedNotificationDismissedEvent(app, context.getPackageName()));
                } else if (state == INTENT_NOTIFICATION_STATE_INSTALL_INFO) {
                    Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppInstallFailedNotificationDismissedEvent(app, context.getPackageName()));
                }
                break;

            case INTENT_NOTIFICATION_ACTION_PLAY_CTA_TAPPED:
                if (state == INTENT_NOTIFICATION_TYPE_DOWNLOAD_INFO) {
                    Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppDownloadFailedNotificationPlayCtaTappedEvent(
                            app, context.getPackageName()));
                } else if (state == INTENT_NOTIFICATION_STATE_INSTALL_INFO) {
                    Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppInstallFailedNotificationPlayCtaTappedEvent(
                            app, context.getPackageName()));
                }
                // The notification is removed and the drawer closed before the store page opens,
                // so the page is not hidden behind the open drawer.
                dismissNotification(context, taskInfo);
                //Make sure to close the notification drawer after notification actions
                NotificationManager.closeNotificationDrawer(context);

                // A non-empty TrackingUrl takes priority. If no activity can handle it, the
                // failure is only logged and the direct store link is not tried.
                if (!TextUtils.isEmpty(app.getReference().TrackingUrl)) {
                    Logger.d(TAG + "launching Play Store page with TrackingUrl");
                    try {
                        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(app.getReference().TrackingUrl)));
                    } catch (ActivityNotFoundException e) {
                        Logger.d(TAG + "no activity found to handle TrackingUrl");
                    }
                } else {
                    Logger.d(TAG + "launching Play Store page with direct link, because TrackingUrl is null");
                    //Format of market is "market://details?id=" + package name
                    try {
                        // When the market URI has no handler, the catch retries with the https
                        // Play Store URL for the same package.
                        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_PREFIX_MARKET + app.getReference().getAPKPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_PREFIX_HTTPS + app.getReference().getAPKPackageName())));
                    }
                }

                break;

            case INTENT_NOTIFICATION_ACTION_TAPPED:
                if (state == INTENT_NOTIFICATION_TYPE_DOWNLOAD_INFO) {
                    Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppDownloadFailedNotificationTappedEvent(app, context.getPackageName()));
                } else if (state == INTENT_NOTIFICATION_STATE_INSTALL_INFO) {
                    Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppInstallFailedNotificationTappedEvent(app, context.getPackageName()));
                }

                // The map holds "packageName" only when both the reference and its package name
                // are non-null. Otherwise the event is sent with an empty map.
                Map<String, String> extras = new HashMap<>();
                if (app.getReference() != null) {
                    String packageName = app.getReference().getAPKPackageName();
                    if (packageName != null) {
                        extras.put("packageName", packageName);
                    }
                }
                Source source = taskInfo.getSource();
                // The trigger source defaults to an empty string here, while onStartTask uses a
                // different default for the extension it builds.
                String triggerSource = taskInfo.getString(KEY_INTENT_NOTIFICATION_TASK_TRIGGER_SOURCE, "");
                // This event is reported against the task's own Source, which the earlier failure
                // events do not receive.
                Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.ReInstallNotificationTappedEvent(app, triggerSource, extras), source);

                dismissNotification(context, taskInfo);
                // The install action is written onto the AppData that the extension shares, so
                // downloadApp receives the updated value in the same object.
                app.getReference().InstallAction = 37;
                IgniteConnector.getInstance(context).downloadApp(app, true, false, false, true);

                break;

            default:
                Logger.d(TAG + "handleAppActions: No valid app action.");
                break;
        }
    }

    @VisibleForTesting
    public void handleBasicActions(Context context, TaskInfo taskInfo) {
        // A missing type comes back as null. TextUtils.isEmpty treats null and "" as empty, so
        // both fall through to the log line.
        String notificationType = taskInfo.getString(KEY_INTENT_REPORTING_NOTIFICATION_TYPE, null);
        // Only the exact string "optOut" is routed, and the comparison is case-sensitive.
        if (!TextUtils.isEmpty(notificationType) && "optOut".equals(notificationType)) {
            handleOptOutActions(context, taskInfo, notificationType);
            return;
        }

        Logger.d(TAG + "handleBasicActions: No valid basic action.");
    }

    @Override
    public boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        Context context = taskManager.getContext();
        AppProductionExtension app = null;

        // When this JSON extra is absent or empty, app stays null and the basic-action path runs.
        String jsonAppProdExtension = taskInfo.getString(KEY_INTENT_NOTIFICATION_JSON_APP_PROD_EXT, null);

        // A null trigger source is replaced with "igniteDataBaseHistory" before it is passed to
        // the extension.
        String triggerSource = taskInfo.getString(KEY_INTENT_NOTIFICATION_TASK_TRIGGER_SOURCE, null);
        if (!TextUtils.isEmpty(jsonAppProdExtension)) {
            Gson gson = new Gson();
            // Gson maps the JSON onto ServerResponse.AppData, which becomes the extension's
            // reference.
            app = new AppProductionExtension(triggerSource == null ? "igniteDataBaseHistory" : triggerSource, gson.fromJson(jsonAppProdExtension, ServerResponse.AppData.class));
            // The extension's package name is copied from the parsed APKPackageName.
            app.setPackageName(app.getReference().APKPackageName);
            try {
                // The whole enrichment step is wrapped in a try, so any exception here, whether
                // from the repository lookup or the loop, is logged. The parsed app is still used
                // without the extras.
                List<ApplicationWeb> apps = AndroidApplicationInstance.getMainRepo().getNewDynamicApps().getValue();
                ServerResponse.AppData app2 = app.getReference();
                if (apps != null && app2 != null) {
                    // The first dynamic app whose package name equals the parsed one supplies the
                    // developer, icon URL and version, and the loop then stops.
                    for (ApplicationWeb application : apps) {
                        if (application.getPackageName().equals(app2.APKPackageName)) {
                            app2.Developer = application.getDeveloper();
                            app2.IconUrl = application.getIconUrl();
                            app2.Version = application.getVersionName();
                            if (application.getTargetApks() != null) {
                                // The repository's target APKs are appended to the existing list,
                                // and entries already there are kept.
                                app2.TargetApks.addAll(application.getTargetApks());
                            }
                            break;
                        }
                    }
                }
            } catch (Exception exception) {
                Logger.d(TAG + " there was an issue getting the MainRepo not adding app extras");
            }
        }

        // The branch depends only on whether a JSON payload was parsed, not on the action string.
        // An app action sent without JSON therefore reaches the basic handler.
        if (app == null) {
            handleBasicActions(context, taskInfo);
        } else {
            handleAppActions(context, app, taskInfo);
        }

        // Both handlers finish their work synchronously, so the job is reported done before this
        // method returns.
        jobDone();

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added to the caller's intent itself. Android requires this flag
     * when an activity is started from a non-Activity context such as the task manager's context.
     */
    public void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No work is pending after onStartTask calls jobDone, so stopping has nothing to cancel.
     */
    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
