/*
 * Builds, holds and hands out the engine's shared parts for one context. Most parts are made in
 * the constructor or field initializers, while the device info and database helper are built on
 * first use under this object's lock. start() creates each named task queue with its constraints
 * and posts the SSL expiry monitor; other code then finds the queues by name through
 * TaskManager.getInstance. The constraint state lives in the stored preferences:
 * shouldConstrainIgnite combines the integration's behaviors with the carrier-blocking flag and
 * raises the processing flag, and clearing carrier blocking makes two queues recheck their
 * constraints.
 */
package com.welsavel.ignite.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.config.IgniteConfigManager;
import com.welsavel.ignite.config.UserConfig;
import com.welsavel.ignite.deviceinfo.DeviceInfo;
import com.welsavel.ignite.deviceinfo.DeviceInfoBase;
import com.welsavel.ignite.deviceinfo.CountryInfoReflection;
import com.welsavel.ignite.deviceinfo.SimInfoBase;
import com.welsavel.ignite.deviceinfo.WifiInfoUtil;
import com.welsavel.ignite.event.ActionManager;
import com.welsavel.ignite.event.EventActionManager;
import com.welsavel.ignite.event.EventManager;
import com.welsavel.ignite.helper.IgnitePreferences;
import com.welsavel.ignite.helper.UniqueWorkQueue;
import com.welsavel.ignite.jobs.reachability.ReachabilityManager;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.notification.PersistentNotificationManager;
import com.welsavel.ignite.reporting.ReportingFacade;
import com.welsavel.ignite.reporting.ReportingUtils;
import com.welsavel.ignite.task.AppInstallConstraint;
import com.welsavel.ignite.task.PendingWizardTaskConstraint;
import com.welsavel.ignite.task.ReachabilityTaskConstraint;
import com.welsavel.ignite.task.SSLExpirationConstraint;
import com.welsavel.ignite.task.TaskConstraint;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.util.LocaleHelper;

import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The engine's controller: owns the configuration, the stored preferences, the event and action
 * managers, the engine controller for installs, the database helper and the task queues, and
 * gives them to the UI, the legacy core and the task workers (through {@code Ignite}).
 */
public class IgniteController {

    private static final String TAG = "[" + IgniteController.class.getSimpleName() + "] ";

    public static final String QUEUE_IGNITE_TASKS = "igniteTasks";
    public static final String QUEUE_BACKGROUNDED_TASKS = "igniteBackgroundedTasks";
    /**
     * Same name as TaskManager's own constant, so both sides look up one queue.
     */
    public static final String QUEUE_DYNAMIC_TASKS = TaskManager.QUEUE_DYNAMIC_TASKS;
    public static final String QUEUE_BROADCAST_TASKS = "igniteBroadcastTasks";
    public static final String QUEUE_CONNECTIVITY_FREE_TASKS = "connectivityFreeTasks";
    public static final String QUEUE_APPLICATION_MANAGER_TASKS = "applicationManagerTasks";
    /**
     * Each of these queues is started with the reachability and pending-wizard constraints; the
     * list is unmodifiable, so callers cannot change which queues start() creates.
     */
    public static final List<String> QUEUES_REFERRAL = Collections.unmodifiableList(Arrays.asList(
            "igniteFirstClickReferralTasks", "igniteFirstClickReferralRetryTasks",
            "igniteSecondClickReferralTasks", "igniteSingleClickReferralTasks"));

    /**
     * While this stored flag is true, shouldConstrainIgnite reports a constraint even when no
     * integration behavior holds.
     */
    static final String KEY_CARRIER_SPECIFIC_CONSTRAINT_BLOCKING = "keyCarrierSpecificConstraintBlocking";
    /**
     * Set to true whenever shouldConstrainIgnite finds a constraint; only
     * removeConstraintProcessingFlag sets it back to false.
     */
    static final String KEY_CONSTRAINT_PROCESSING = "keyConstraintProcessing";
    /**
     * Holds a version name, written once by setBaseVersionLaunchEventFiredIfAbsent.
     */
    static final String KEY_BASE_VERSION_LAUNCH_EVENT_FIRED = "keyBaseVersionLaunchEventFired";

    private final Context context;
    private final IgnitePreferences preferences;
    private final UserConfig userConfig;
    private final IgniteConfigManager igniteConfigManager;
    private final ActionManager actionManager = new ActionManager();
    private final EventActionManager eventActionManager = new EventActionManager();
    /**
     * Field initializers run in textual order, so both managers above already exist when this one
     * is built.
     */
    private final EventManager eventManager = new EventManager(eventActionManager, actionManager);
    private final IgniteEngineController igniteEngineController;
    private final ApplicationManager applicationManager;
    private final PersistentNotificationManager persistentNotificationManager;

    /**
     * Built lazily by the synchronized getDbHelper.
     */
    private DBHelper dbHelper;
    /**
     * Built lazily by the synchronized getDeviceInfo.
     */
    private DeviceInfo deviceInfo;
    /**
     * Volatile and always replaced as a whole by setServerAppList, so a reader sees either the old
     * list or the new one.
     */
    private volatile List<ServerResponse.AppData> serverAppList = Collections.emptyList();
    /**
     * Read and written only inside the synchronized start(), so a second call returns at once.
     */
    private boolean started;

    public IgniteController(Context context) {
        // The parts built below all get the application context when there is one, else the
        // context passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = new IgnitePreferences(this.context);
        userConfig = new UserConfig(this.context);
        igniteConfigManager = new IgniteConfigManager(this.context, userConfig);
        applicationManager = new ApplicationManager(this.context);
        // Receives this controller before construction ends; its constructor only stores the
        // reference, so the fields assigned after this line are not read yet.
        igniteEngineController = new IgniteEngineController(this.context, this);
        persistentNotificationManager = new PersistentNotificationManager(this.context);
    }

    /**
     * Creates and starts the engine's task queues with their constraints and schedules the
     * engine's own recurring task (the SSL pin expiry monitor).
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // One reachability manager is shared by the network helpers and the reachability
        // constraint.
        ReachabilityManager reachabilityManager = ReachabilityManager.getInstance(context);
        // The legacy core the engine's workers call into: its commons and its backend client.
        IgniteCommons.init(context);
        AppDataManager.initNetworkHelpers(context, getIgniteConfig(), reachabilityManager, userConfig);
        // Each constraint gets its own UniqueWorkQueue named "ignite" plus the constraint class's
        // simple name, e.g. "igniteReachabilityTaskConstraint".
        TaskConstraint reachability = new ReachabilityTaskConstraint(
                new UniqueWorkQueue("ignite" + ReachabilityTaskConstraint.class.getSimpleName()), reachabilityManager);
        TaskConstraint sslExpiration = new SSLExpirationConstraint(
                new UniqueWorkQueue("ignite" + SSLExpirationConstraint.class.getSimpleName()), userConfig);
        TaskConstraint appInstall = new AppInstallConstraint(
                new UniqueWorkQueue("ignite" + AppInstallConstraint.class.getSimpleName()), igniteEngineController);
        TaskConstraint pendingWizard = new PendingWizardTaskConstraint(
                new UniqueWorkQueue("ignite" + PendingWizardTaskConstraint.class.getSimpleName()));

        // The same constraint objects are shared between queues; the broadcast and
        // connectivity-free queues get none of them.
        startQueue(QUEUE_IGNITE_TASKS, reachability);
        startQueue(QUEUE_BACKGROUNDED_TASKS, reachability, sslExpiration, appInstall);
        startQueue(QUEUE_DYNAMIC_TASKS, reachability, sslExpiration);
        startQueue(QUEUE_BROADCAST_TASKS);
        startQueue(QUEUE_CONNECTIVITY_FREE_TASKS);
        startQueue(QUEUE_APPLICATION_MANAGER_TASKS, reachability, sslExpiration, pendingWizard);
        for (String queue : QUEUES_REFERRAL) {
            startQueue(queue, reachability, pendingWizard);
        }

        TaskManager igniteTasks = TaskManager.getInstance(QUEUE_IGNITE_TASKS);
        TaskInfo sslMonitor = TaskInfo.createSSLExpirationMonitorTaskInfo();
        // Posting only when no task with the monitor's id is queued keeps a second copy out.
        if (!igniteTasks.contains(sslMonitor.getId())) {
            igniteTasks.post(sslMonitor);
        }
        Logger.d(TAG + "started");
    }

    private void startQueue(String name, TaskConstraint... constraints) {
        // The constraints are copied into a new list for each queue before the queue is created
        // and started.
        TaskManager.createInstance(context, name, new ArrayList<>(Arrays.asList(constraints))).start();
    }

    //==============================================================================================
    //  Parts
    //==============================================================================================

    public Context getContext() {
        return context;
    }

    public IgniteConfig getIgniteConfig() {
        // Read from the manager on each call, not cached here, so a changed configuration is seen
        // at once.
        return igniteConfigManager.getIgniteConfig();
    }

    public IgniteConfigManager getIgniteConfigManager() {
        return igniteConfigManager;
    }

    public ReportingFacade getReportingFacade() {
        return ReportingUtils.getReportingFacade();
    }

    public synchronized DeviceInfo getDeviceInfo() {
        // getDbHelper below also locks this object; Java locks are reentrant, so calling it from
        // here does not block.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfoBase(
                    context,
                    getIgniteConfig(),
                    new SimInfoBase(context, true),
                    new CountryInfoReflection(context),
                    new WifiInfoUtil((WifiManager) context.getSystemService(Context.WIFI_SERVICE)),
                    new LocaleHelper(context),
                    preferences,
                    getDbHelper());
        }
        return deviceInfo;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public IgnitePreferences getPreferences() {
        return preferences;
    }

    public synchronized DBHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public EventActionManager getEventActionManager() {
        return eventActionManager;
    }

    public IgniteEngineController getIgniteEngineController() {
        return igniteEngineController;
    }

    public ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public PersistentNotificationManager getPersistentNotificationManager() {
        return persistentNotificationManager;
    }

    //==============================================================================================
    //  State
    //==============================================================================================

    /**
     * @return the device's default locale as a language tag (e.g. "en-US"), or null
     */
    public String getDeviceDefaultLocale() {
        // Uses the first locale of the configuration's list, or Locale.getDefault() when the list
        // is empty; for a list of fr-FR then en-US it returns "fr-FR".
        Locale locale = context.getResources().getConfiguration().getLocales().isEmpty()
                ? Locale.getDefault()
                : context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? null : locale.toLanguageTag();
    }

    /**
     * @return new attributes for a request or task, with a fresh session id
     */
    public Attributes getDefaultAttributes() {
        Attributes attributes = new Attributes();
        // Each call gives new attributes with a new random session id, so callers never share one
        // object.
        attributes.setSessionId(UUID.randomUUID().toString());
        return attributes;
    }

    /**
     * Keeps the app list of the latest GetApps answer.
     */
    public void setServerAppList(List<ServerResponse.AppData> appList) {
        // A null list becomes an empty one; any other list is copied, so later changes to the
        // caller's list do not show here.
        serverAppList = appList == null ? Collections.emptyList() : new ArrayList<>(appList);
    }

    public List<ServerResponse.AppData> getServerAppList() {
        return serverAppList;
    }

    /**
     * @return true while Ignite must hold back its work: a constraint behavior of the integration
     * holds, or the carrier-specific check has not released Ignite. While it holds, the
     * constraint-processing flag is kept.
     */
    public boolean shouldConstrainIgnite() {
        // The || stops at the behaviors when one of them holds, so the carrier flag is read only
        // when none does; each new manager sees the same static list of behaviors.
        boolean constrained = new IgniteConstraintBehaviorManagerImpl().shouldConstrain()
                || preferences.getBoolean(KEY_CARRIER_SPECIFIC_CONSTRAINT_BLOCKING);
        // The flag is only ever raised here, so it stays true after the constraint lifts until
        // removeConstraintProcessingFlag clears it.
        if (constrained) {
            preferences.set(KEY_CONSTRAINT_PROCESSING, true);
        }
        return constrained;
    }

    public void updateCarrierSpecificConstraintBlockingValue(boolean blocking) {
        preferences.set(KEY_CARRIER_SPECIFIC_CONSTRAINT_BLOCKING, blocking);
        // Only a change to false tells the queues to recheck, so tasks held back by the carrier
        // check can go; storing true sends no notice.
        if (!blocking) {
            onIgniteConstraintsMightBeChanged();
        }
    }

    public boolean isConstraintProcessing() {
        return preferences.getBoolean(KEY_CONSTRAINT_PROCESSING);
    }

    public void removeConstraintProcessingFlag() {
        preferences.set(KEY_CONSTRAINT_PROCESSING, false);
    }

    /**
     * Records, once, the version of Ignite whose first launch event was sent.
     */
    public void setBaseVersionLaunchEventFiredIfAbsent() {
        String stored = preferences.getString(KEY_BASE_VERSION_LAUNCH_EVENT_FIRED);
        // Null and empty both count as absent; once a name is stored, later calls leave it as it
        // is.
        if (stored == null || stored.isEmpty()) {
            preferences.set(KEY_BASE_VERSION_LAUNCH_EVENT_FIRED, currentVersionName());
        }
    }

    /**
     * Hibernation: sets an alarm that starts Ignite again at {@code wakeUpTime} (ms since the
     * epoch) and ends the process.
     */
    public void scheduleNextAndSuicide(long wakeUpTime, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, IgniteWakeUpReceiver.class).setAction(IgniteWakeUpReceiver.ACTION_WAKE_UP);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent for the same requestCode, and
        // setting an alarm with an equal PendingIntent replaces the earlier alarm; FLAG_IMMUTABLE
        // is required for the newer Android targets.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A time in the past fires at once: a wakeUpTime 1,000 ms behind the clock becomes the
        // current time.
        long when = Math.max(wakeUpTime, System.currentTimeMillis());
        // Without the alarm service no wake-up is set, but the process still ends below.
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
        Logger.d(TAG + "scheduleNextAndSuicide: wake up at " + when + ", ending the process");
        // Flushing first keeps buffered log lines from being lost when the process dies.
        Logger.flush();
        Process.killProcess(Process.myPid());
    }

    private void onIgniteConstraintsMightBeChanged() {
        // Only these two queues are told to recheck; the others keep their state until their own
        // next check.
        for (String queue : Arrays.asList(QUEUE_IGNITE_TASKS, QUEUE_BACKGROUNDED_TASKS)) {
            TaskManager taskManager = TaskManager.getInstance(queue);
            if (taskManager != null) {
                taskManager.onTaskConstraintsMightBeChanged();
            }
        }
    }

    private String currentVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Falls back to the long version code as text, e.g. a null name with code 42 gives
            // "42"; any failure, such as an unknown package, gives "unknown".
            return info.versionName != null ? info.versionName : String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            return "unknown";
        }
    }
}
