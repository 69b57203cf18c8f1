/*
 * Runs one notification task and, unless the app list is suppressed, shows the notification that
 * the task asks for. doTask first runs the prerequisite check through doTaskBase, then copies the
 * session, process, notification type and trigger source out of the task into fields.
 * displayNotification later reads those fields, so doTask must fill them before it is called. For
 * tasks 700102 and 800403, doTask updates a reminder counter kept in IgniteStorage and may
 * schedule the next reminder through a UIController gate. Then either the app-list suppression
 * check dismisses the notification and maybe reschedules it, or displayNotification builds the
 * notification from the locale resources and displays it if notifications are opted in.
 */
package com.welsavel.igniteui.task;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.generic.PrerequisitesChecker;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotification;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.storage.IgniteStorage;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.util.ParentalControlUtils;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.controller.UiConfigImpl;
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate;
import com.welsavel.igniteui.fota.OptInFotaNotificationTaskWorker;
import com.welsavel.igniteui.fota.OptInFotaUtils;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.list.LocaleConfigItemOptions;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;
import com.welsavel.igniteui.notification.IgniteNotificationFactory;
import com.welsavel.igniteui.notification.Types;
import com.welsavel.igniteui.notification.WizardReminderNotificationUtils;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.odfe.taskworkers.OdfeNotificationTaskWorker;
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver;
import com.welsavel.igniteui.reporting.source.SourceUtil;
import com.welsavel.igniteui.util.AppListSuppressionHelper;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.RepostNotificationsUtils;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.welsavel.igniteui.view.util.LocaleConfigHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Shows wizard, reminder, opt-in FOTA and ODFE notifications for a task, unless the app list
 * is suppressed.
 */
public class VersionCheckAndNotificationTaskWorker extends PrerequisitesChecker {

    /**
     * Prefix for every log line in this class: the simple class name in square brackets followed
     * by a space, e.g. "[VersionCheckAndNotificationTaskWorker] ".
     */
    private static final String TAG =
            "[" + VersionCheckAndNotificationTaskWorker.class.getSimpleName() + "] ";

    /**
     * The four string fields hold the values read by the most recent doTask call and are only read
     * by displayNotification. On an instance whose doTask never got past the prerequisite check,
     * they stay null.
     */
    private String sessionId;
    private String processId;
    private String notificationType;
    /**
     * When the task carries no trigger source, doTask fills this with the app list's trigger
     * source in the new app-list flow, or with "outOfBox" otherwise.
     */
    private String triggerSource;

    public VersionCheckAndNotificationTaskWorker() {
    }

    /**
     * Only commons and controller go to the PrerequisitesChecker constructor; the connector
     * argument is not kept by this class.
     */
    public VersionCheckAndNotificationTaskWorker(
            IgniteConnector connector,
            IgniteCommons commons,
            IgniteController controller) {
        super(commons, controller);
    }

    /**
     * Cancels the pending intent that NotificationAlarmReceiver keeps under this task's id, so an
     * earlier schedule for the same task does not fire again.
     */
    public void cancelPendingIntent(Context context, TaskInfo task) {
        NotificationAlarmReceiver.cancelPendingIntent(context, task.getId());
    }

    /**
     * Delegates to the wizard reminder gate to cancel a scheduled wizard reminder; nothing in this
     * class calls it.
     */
    public void cancelScheduledAlarms(Context context) {
        UIController
                .getInstance()
                .getWizardReminderNotificationUIGate()
                .cancelWizardReminderNotification(context);
    }

    /**
     * Dismisses the notification of the given task when the app list is suppressed.
     */
    @VisibleForTesting
    public void dismissNotification(AppListHelper appListHelper, int taskId) {
        // Only the dismissal happens here; the early return the log message speaks of is done by
        // the caller in doTask.
        Logger.d(TAG + "dismissNotification: " +
                "appList is suppressed, exit before showing notification");
        appListHelper.dismissNotificationById(taskId);
    }

    /**
     * Builds at most one notification, choosing first by task id and then by notificationType. If
     * no branch matches, the notification stays null and nothing is shown. Any exception, thrown
     * while building or displaying, is caught and only logged, so doTask carries on as if the call
     * succeeded.
     */
    @VisibleForTesting
    public void displayNotification(TaskManager taskManager, TaskInfo task) {
        Logger.d(TAG + "displayNotification: id>" + task.getId());

        IgniteNotification notification = null;

        Context context = taskManager.getContext();

        try {
            // The live value of the main repo's locale can be null. The 700118 branch and the last
            // reminder branch then build nothing, while the opt-in FOTA and ODFE builders receive
            // the null resources as they are.
            LocaleConfigResources
                    resources =
                    AndroidApplicationInstance.getMainRepo().getLocale().getValue();
            switch (task.getId()) {
                // Task 700118 handles only the two wizard types below; any other type leaves the
                // notification null.
                case 700118:
                    if (resources != null) {
                        switch (notificationType) {
                            case "WizardNotification":
                                Logger.d(TAG + " displaying Notification_Wizard: "
                                        + notificationType
                                );

                                String actionText = null;
                                // The opt-out action text is added only when the Ignite config
                                // enables it; otherwise the builder receives a null action.
                                if (Ignite.getDefaultController().getIgniteConfig()
                                        .notificationWizardOptOutEnabled()) {
                                    actionText = resources.getOptOutNotificationAction();
                                }

                                notification = IgniteNotificationFactory
                                        .buildWizardNotification(
                                                context,
                                                task.getId(),
                                                1,
                                                triggerSource,
                                                notificationType,
                                                sessionId,
                                                processId,
                                                resources.getMsgReminderNotificationTitle(),
                                                resources.getMsgReminderNotificationDescription(),
                                                resources.getMsgReminderNotificationAction(),
                                                resources.getMsgReminderNotificationAction2(),
                                                actionText,
                                                resources.getStringReminderNotificationLargeIconUrl(),
                                                resources.getStringReminderNotificationImageUrl());
                                break;
                            case "MRWizardNotification":
                                Logger.d(TAG + " displaying MR_Notification_Wizard: "
                                        + notificationType
                                );

                                // The MR wizard always gets a null opt-out action, whatever the
                                // config says.
                                String actionString = null;

                                notification = IgniteNotificationFactory
                                        .buildWizardNotification(
                                                context,
                                                task.getId(),
                                                1,
                                                triggerSource,
                                                notificationType,
                                                sessionId,
                                                processId,
                                                resources.getMRWizardNotificationTitle(),
                                                resources.getMRWizardNotificationDescription(),
                                                resources.getMRWizardNotificationAction(),
                                                resources.getMRWizardNotificationAction2(),
                                                actionString,
                                                resources.getUrlMRWizardNotificationLargeIcon(),
                                                resources.getUrlMRWizardNotificationImage());
                                break;
                        }
                    }
                    break;
                case 700106:
                // These two ids build nothing: the task is marked done through jobDone, and the
                // notification stays null.
                case 7001020:
                    Logger.d(TAG + "In-life/Reminder notification No longer supported");
                    jobDone();
                    break;
                default:
                    // Objects.equals is used so that a null notificationType falls through these
                    // checks without throwing. Each of the three special types builds its
                    // notification even when resources is null.
                    if (Objects.equals(notificationType, "OptInFotaNotification")) {
                        UiConfig config = IgniteConnector.getInstance(context).getUiConfig();
                        notification = OptInFotaNotificationTaskWorker.buildInitialOptInFotaNotification(
                                context,
                                sessionId,
                                processId,
                                triggerSource,
                                config,
                                resources);
                    } else if (Objects.equals(notificationType, "OptInFotaReminder")) {
                        UiConfig config = IgniteConnector.getInstance(context).getUiConfig();
                        notification = OptInFotaNotificationTaskWorker.buildOptInFotaReminder(
                                context,
                                sessionId,
                                processId,
                                triggerSource,
                                config,
                                resources);
                    } else if (Objects.equals(notificationType, "odfeReminder")) {
                        // The ODFE builder also gets the config flag that says whether the
                        // reminder is pinned.
                        UiConfig config = IgniteConnector.getInstance(context).getUiConfig();
                        notification = OdfeNotificationTaskWorker.buildOdfeOnboaringNotification(
                                context,
                                task.getId(),
                                sessionId,
                                processId,
                                triggerSource,
                                resources,
                                notificationType,
                                config.odfeReminderNotificationPinned());
                    } else if (resources != null) {
                        /** Locale config Title, Description, Action, Action 2 **/
                        String title = "";
                        // Each branch of the switch below overwrites all six texts, so the empty
                        // defaults are never shown.
                        String description = "";
                        String action = "";
                        String action2 = "";
                        String largeIconUrl = "";
                        String imgUrl = "";
                        // A switch on a String throws a NullPointerException when the value is
                        // null. A task with no notificationType that reaches this point therefore
                        // ends in the catch block and shows nothing.
                        switch (notificationType) {
                            case "MRWizardReminderNotification":
                                int reminderCount = IgniteCommons.getInstance().getStorage().getInt(
                                        "keyWizardReminderNotificationDisplayedCount", 0);
                                // For task 700102, doTask has already incremented this count
                                // before this method runs, so one is taken off for that task.
                                // A count of 0 selects the initial texts, and any count of
                                // 1 or more selects the retry texts.
                                if (task.getId() == 700102) {
                                    reminderCount--;
                                }
                                // Worked example with the stored count: the first 700102 run
                                // stores 1, which reads back as 0 here and selects the initial
                                // texts; the second run stores 2, which becomes 1 and selects the
                                // retry texts. For any other task id the stored count is used
                                // unchanged.
                                if (reminderCount >= 1) {
                                    Logger.d(TAG + " displaying MR_Retry_Reminder_Wizard: "
                                            + notificationType);

                                    title = resources.getMRRetryReminderNotificationTitle();
                                    description = resources.getMRRetryReminderNotificationDescription();
                                    action = resources.getMRRetryReminderNotificationAction();
                                    action2 = resources.getMRRetryReminderNotificationAction2();
                                    largeIconUrl = resources.getUrlMRRetryReminderNotificationLargeIcon();
                                    imgUrl = resources.getUrlMRRetryReminderNotificationImage();
                                } else {
                                    Logger.d(TAG + " displaying MR_Initial_Reminder_Wizard: "
                                            + notificationType);

                                    title = resources.getMRInitialReminderNotificationTitle();
                                    description = resources.getMRInitialReminderNotificationDescription();
                                    action = resources.getMRInitialReminderNotificationAction();
                                    action2 = resources.getMRInitialReminderNotificationAction2();
                                    largeIconUrl = resources.getUrlMRInitialReminderNotificationLargeIcon();
                                    imgUrl = resources.getUrlMRInitialReminderNotificationImage();
                                }
                                break;
                            default:
                                Logger.d(TAG + " displaying MR_Reminder_Wizard: "
                                        + notificationType);

                                title = resources.getMsgReminderNotificationTitle();
                                description = resources.getMsgReminderNotificationDescription();
                                action = resources.getMsgReminderNotificationAction();
                                action2 = resources.getMsgReminderNotificationAction2();
                                largeIconUrl = resources.getStringReminderNotificationLargeIconUrl();
                                imgUrl = resources.getStringReminderNotificationImageUrl();
                                break;
                        }
                        // Both reminder text sets go through the same wizard builder as task
                        // 700118, but never with an opt-out action.
                        notification = IgniteNotificationFactory
                                .buildWizardNotification(
                                        context,
                                        task.getId(),
                                        1,
                                        triggerSource,
                                        notificationType,
                                        sessionId,
                                        processId,
                                        title,
                                        description,
                                        action,
                                        action2,
                                        null, // OPT OUT should only be for the first notification
                                        largeIconUrl,
                                        imgUrl);
                    }
                    break;
            }

            // A built notification is still dropped, with only a log line, when the first-boot
            // opt-out gate reports that notifications are not opted in.
            if (notification != null) {
                if (FirstBootOptOutNotificationUIGate.Companion.areNotificationsOptedIn()) {
                    // Add meta data information with notification
                    Map<String, Object> metaData = new HashMap<>();
                    // The four base entries are put first, and then the repost and opt-in FOTA
                    // helpers receive the same map. The map is attached to the notification only
                    // after all helpers have run.
                    metaData.put("notificationType", notificationType);
                    metaData.put("triggerSource", triggerSource);
                    metaData.put("callingPackageName",
                            taskManager.getContext().getPackageName());
                    metaData.put("sessionId", sessionId);
                    RepostNotificationsUtils.INSTANCE.addRepostMetadata(metaData, notificationType);
                    OptInFotaUtils.addOptInFotaMetadata(notificationType, metaData);
                    // ODFE metadata, which also uses the task id, is added only for the
                    // odfeReminder type.
                    if (Objects.equals(notificationType, "odfeReminder")) {
                        new OdfeHelper(context).addOdfeMetadata(notificationType, metaData, task.getId());
                    }

                    notification.setMetaData(metaData);
                    // The reporting source is derived from the notification type alone.
                    notification.setSource(SourceUtil.getSource(notificationType));
                    IgniteNotificationManager.getInstance(taskManager.getContext()).display(
                            notification);
                } else {
                    Logger.d(TAG + "wizard notification is opted out");
                }
            }

        } catch (Exception e) {
            // Only the localized message is logged, not the exception type or stack trace, and the
            // caller gets no sign of the failure.
            Logger.d(TAG + "displayNotification: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null on every early exit (missing saved responses for 700102, or suppression) and
     * whenever the configured wizard retry interval is below one. Otherwise it returns the
     * prerequisite exception, which is null once the task has run.
     */
    @Override
    public Exception doTask(
            TaskManager taskManager,
            TaskInfo task) {
        Logger.d(TAG + "doTask:");

        Exception taskException = null;

        final Context context = taskManager.getContext();
        // Built before any work is done, but read only at the end to decide whether a prerequisite
        // failure is passed back to the task manager.
        final UiConfig uiConfig =
                new UiConfigImpl(context, Ignite.getDefaultController().getIgniteConfig());

        // A non-null result from the prerequisite check skips the whole body; only the log and the
        // retry-interval check below run.
        taskException = doTaskBase(taskManager, task);
        if (taskException == null) {
            // extract task info
            sessionId = task.getString("sessionId", null);
            processId = task.getString("keyProcessId", null);
            notificationType = task.getString("notificationType", null);
            triggerSource = task.getString("triggerSource", null);
            boolean notificationReposted = task.getBoolean("notificationReposted", false);

            /** Initialize objects **/
            AppListHelper appListHelper = AppListHelper.getInstance(context);
            LocaleConfigHelper localeConfigHelper = new LocaleConfigHelper(context, sessionId);
            ConnectivityNotificationManager connectivityNotificationManager =
                    ConnectivityNotificationManager.getInstance(context);

            // If trigger source is null
            if (triggerSource == null) {
                triggerSource = (appListHelper.isNewAppListFlow()) ?
                        appListHelper.getAppListTriggerSource() : "outOfBox";
            }

            // Every task that passes the prerequisite check has its repeat interval cleared before
            // the per-id handling.
            task.setRepeatInterval(0);
            switch (task.getId()) {
                // Wizard reminder task. If the saved locale-config response is empty, or the app
                // list is remotely configurable and its saved response is empty, the notification
                // is dismissed and retried later. In that case the stored count is not increased.
                case 700102:
                    // Cancel existing notifications and schedule next if necessary
                    cancelPendingIntent(context, task);
                    if (localeConfigHelper.getSavedResponse().isEmpty() || (
                            Ignite.getDefaultController().getIgniteConfig()
                                    .isAppListRemoteConfigurable() && appListHelper
                                    .getSavedResponse().isEmpty())) {

                        dismissNotification(appListHelper, task.getId());
                        scheduleWizardReminderNotificationForNextTime(taskManager.getContext());
                        return null;
                    }
                    // The count goes up before anything is shown, and the next reminder is
                    // scheduled while the new count is at most the maximum. With a maximum of 3,
                    // the runs that store 1, 2 and 3 each schedule another; the run that stores 4
                    // does not. With the stored default of 0, the first run stores 1 and schedules
                    // none.
                    IgniteStorage storage = IgniteCommons.getInstance().getStorage();
                    int reminderCount = storage.getInt(
                            "keyWizardReminderNotificationDisplayedCount", 0);
                    int maxReminderCount = storage.getInt("keyWizardReminderNotificationMaxCount", 0);
                    Logger.d(TAG + "doTask: maxReminderCount = " + maxReminderCount);
                    reminderCount++;
                    Logger.d(TAG + "doTask: currentReminderCount = " + reminderCount);
                    storage.set("keyWizardReminderNotificationDisplayedCount", reminderCount);
                    if (reminderCount <= maxReminderCount) {
                        scheduleWizardReminderNotificationForNextTime(taskManager.getContext());
                    }
                    break;

                // ODFE reminder task. It cancels the ODFE reminder notification and this task's
                // pending intent before deciding whether to schedule again.
                case 800403:
                    Logger.d(TAG + "doTask: ODFE notificationReposted: " + notificationReposted);
                    // Cancel existing notifications and schedule next if necessary
                    WizardReminderNotificationUtils.cancelOdfeReminderNotification();
                    cancelPendingIntent(context, task);
                    IgniteStorage igniteStorage = IgniteCommons.getInstance().getStorage();
                    int odfeReminderCount = igniteStorage.getInt(
                            "keyOdfeReminderNotificationDisplayedCount", 0);
                    int odfeMaxReminderCount = igniteStorage.getInt("keyOdfeReminderNotificationMaxCount", 0);
                    Logger.d(TAG + "doTask: ODFE maxReminderCount = " + odfeMaxReminderCount);

                    /**
                     * Only a reminder that was not reposted increases the counter
                     **/
                    if (!notificationReposted) {
                        Logger.d(TAG + "doTask: ODFE currentReminderCount increased due to non reposted reminder being shown");
                        odfeReminderCount++;
                        igniteStorage.set("keyOdfeReminderNotificationDisplayedCount", odfeReminderCount);
                        // A fresh reminder also clears the repost counts kept for the ODFE
                        // reminder type.
                        RepostNotificationsUtils.resetCounts(Types.TYPE_ODFE_REMINDER);
                    }
                    Logger.d(TAG + "doTask: ODFE currentReminderCount = " + odfeReminderCount);
                    if (odfeReminderCount < odfeMaxReminderCount) {
                        scheduleOdfeReminderNotificationForNextTime(taskManager.getContext());
                    }
                    break;
            }

            // The suppression check runs for every task id, including 700102 once it got past its
            // early return.
            boolean appListSuppressed =
                    isAppListWillSuppress(connectivityNotificationManager, localeConfigHelper,
                            context, appListHelper);

            // Determine app list shown or not for the remaining tasks
            if (appListSuppressed && (task.getId() != 700112) && (task.getId() != 800403)) {
                Logger.d(TAG + "doTask: appList is suppressed");
                dismissNotification(appListHelper, task.getId());

                // A reschedule is wanted when suppression comes from missing connectivity or a
                // missing MCC/MNC. It always reschedules the wizard reminder, whatever the task
                // id.
                boolean notConnectedCount =
                        AppListSuppressionHelper.isSuppressedForNotConnected(connectivityNotificationManager);
                boolean reschedule = notConnectedCount ||
                        AppListSuppressionHelper.isSuppressedForNoMCCMNC(
                                appListHelper.getConfiguredAppListOptions(),
                                Ignite.getDefaultController().getDeviceInfo().getIgniteMccMnc().getMccMnc());

                // Check whether parental controls are enabled
                if (AppListSuppressionHelper.isSuppressedForParentalControls(context)) {
                    // Parental-control suppression reports an event with the trigger source and
                    // cancels any reschedule, even one the connectivity or MCC/MNC checks asked
                    // for.
                    ParentalControlUtils.Companion.reportParentalControlUEvent(triggerSource);
                    reschedule = false;
                }

                if (reschedule) {
                    scheduleWizardReminderNotificationForNextTime(context);
                }
                return null;
            }

            // Show notification
            displayNotification(taskManager, task);

        } else {
            // Only the exception's class name is logged; the exception itself is returned below
            // unless the retry interval is below one.
            Logger.d(TAG + "doTask: Exception: " +
                    taskException.getClass().getCanonicalName());
        }

        // No retry when the configured retry interval is below one
        if (uiConfig.wizardReminderRetryInterval() < 1) {
            // This also drops an exception from the prerequisite check, so the task manager sees
            // the task as done.
            return null;
        }

        // The logged interval is 0 after the clearing above; it keeps the task's own value only
        // when the prerequisite check failed.
        Logger.d(TAG + "doTask: X. repeat? " + task.getRepeatInterval());
        return taskException;
    }

    /**
     * Wraps the superclass doTask in its own method so that the prerequisite check can be replaced
     * on its own.
     */
    @VisibleForTesting
    public Exception doTaskBase(TaskManager taskManager, TaskInfo task) {
        return super.doTask(taskManager, task);
    }

    /**
     * Gathers the configured locale options, the app-list options (null when no helper is given),
     * the Ignite config, the device MCC/MNC and the APP_LIST_V2 resource flag. It passes them all
     * to AppListSuppressionHelper, which makes the decision.
     */
    @VisibleForTesting
    public boolean isAppListWillSuppress(
            ConnectivityNotificationManager connectivityNotificationManager,
            LocaleConfigHelper localeConfigHelper, Context context, AppListHelper appListHelper) {
        LocaleConfigItemOptions localeOptions =
                localeConfigHelper.getConfiguredLocaleOptions();
        AppListOptions appListOptions = appListHelper != null ? appListHelper.getConfiguredAppListOptions() : null;
        return AppListSuppressionHelper.isAppListWillSuppress(
                context, connectivityNotificationManager,
                localeOptions,
                Ignite.getDefaultController().getIgniteConfig(),
                Ignite.getDefaultController().getDeviceInfo().getIgniteMccMnc().getMccMnc(),
                context.getResources().getBoolean(R.bool.APP_LIST_V2),
                appListOptions);
    }

    /**
     * Each call builds a fresh UiConfigImpl from the current Ignite config and hands it to the
     * ODFE V2 gate, which does the scheduling. The log line only reports the configured initial
     * delay in seconds.
     */
    public void scheduleOdfeReminderNotificationForNextTime(Context context) {
        Logger.d(TAG + "scheduleOdfeReminderNotificationForNextTime()");
        final UiConfig uiConfig =
                new UiConfigImpl(context, Ignite.getDefaultController().getIgniteConfig());
        UIController.getInstance().getOdfeV2NotificationUIGate().scheduleOdfeReminderNotification(context,
                uiConfig);
        Logger.d(TAG + "doTask: X. repeat? " + uiConfig.odfeReminderInitialDelaySeconds());
    }
    
    /**
     * Uses the same pattern for wizard reminders: a fresh UiConfigImpl, then the wizard reminder
     * gate schedules. Both doTask's suppression path and the 700102 counter path reach it.
     */
    @VisibleForTesting
    public void scheduleWizardReminderNotificationForNextTime(Context context) {
        Logger.d(TAG + "scheduleSuppressionReminderNotificationForNextTime()");

        final UiConfig uiConfig =
                new UiConfigImpl(context, Ignite.getDefaultController().getIgniteConfig());

        UIController.getInstance().getWizardReminderNotificationUIGate().scheduleWizardReminderNotification(context,
                uiConfig);

        Logger.d(TAG + "doTask: X. repeat? " + uiConfig.wizardReminderInitialDelay());
    }
}
