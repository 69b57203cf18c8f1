/*
 * Turns an install request into an application task on the application manager queue after
 * checking the installed version and free storage, and answers questions about queued tasks by
 * matching their package-name attribute. The workers' progress calls are passed on to each
 * registered Callback through a ListenerManager. It shares the preferences and database helper of
 * the IgniteController it is given: install stores a clickless flag per package, and a successful
 * install updates the app's database row. When the queue has not been created, the lookup methods
 * return null or false and cancel does nothing.
 */
package com.welsavel.ignite.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.google.gson.Gson;
import com.welsavel.ignite.event.ListenerManager;
import com.welsavel.ignite.jobs.reachability.ReachabilityManager;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.network.DownloaderTaskWorker;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.packagemanagement.AppAlreadyInstalledException;
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo;
import com.welsavel.ignite.packagemanagement.ApplicationTaskWorker;
import com.welsavel.ignite.packagemanagement.InsufficientStorageException;
import com.welsavel.ignite.packagemanagement.StorageValidator;
import com.welsavel.ignite.task.ReachabilityTaskConstraint;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskRetryLogic;

import java.io.File;
import java.util.Map;

/**
 * The engine's side of app installs: takes install requests, schedules them as application tasks
 * on the "applicationManagerTasks" queue, answers questions about them, and passes the progress of
 * downloads and installs to the registered {@link Callback}s. The workers that download and
 * install report that progress by calling the methods of the same names on this object.
 */
public class IgniteEngineController {

    private static final String TAG = "[" + IgniteEngineController.class.getSimpleName() + "] ";

    /**
     * install stores the package name under this key, and findTask matches tasks on it.
     */
    public static final String KEY_PACKAGE_NAME = "keyPackageName";
    /**
     * Holds the whole AppData as JSON, written by install.
     */
    public static final String KEY_APP_DATA = "keyAppData";
    /**
     * Read from the task by isClicklessAttribution and from the request's attributes by install.
     */
    public static final String KEY_IS_CLICKLESS = "keyIsClickless";
    /**
     * Read only by isMmpClicklessSupported.
     */
    public static final String KEY_CLICKLESS_SUPPORTED = "ClicklessSupported";
    /**
     * shouldUseMMPAttributionProcess checks this flag before looking at any tracking URL.
     */
    public static final String KEY_USE_MMP = "keyUseMmp";
    /**
     * Followed by the package name, e.g. "keyIsClickless_com.example.app", to form a per-package
     * preference key.
     */
    static final String STORAGE_KEY_CLICKLESS_PREFIX = "keyIsClickless_";

    /**
     * Progress of the downloads and installs the engine runs.
     */
    public interface Callback {
        void onAppDownloadStarted(ApplicationTaskInfo applicationTaskInfo);

        /**
         * cancel sends a DownloadCancelledException here; the callbacks get the same object the
         * caller passed.
         */
        void onAppDownloadEnded(ApplicationTaskInfo applicationTaskInfo, Exception exception);

        void onAppDownloadProgress(ApplicationTaskInfo applicationTaskInfo, long bytesDownloaded, long bytesTotal);

        void onAppDownloadWillBeRestartedLater(ApplicationTaskInfo applicationTaskInfo, Exception exception);

        void onScheduled(ApplicationTaskInfo applicationTaskInfo);

        void onAppInstallStarted(ApplicationTaskInfo applicationTaskInfo);

        /**
         * A null exception means success: onAppInstallEnded then updates the database before
         * calling the callbacks.
         */
        void onAppInstallEnded(ApplicationTaskInfo applicationTaskInfo, Exception exception);

        void onAppUninstalled(String packageName);
    }

    private final Context context;
    private final IgniteController controller;
    private final Callbacks callbacks = new Callbacks();
    /**
     * Null until replaceAppInstallerLibrary is called; volatile so readers on other threads see
     * the latest choice.
     */
    private volatile String appInstallerType;

    public IgniteEngineController(Context context, IgniteController controller) {
        this.context = context;
        this.controller = controller;
    }

    //==============================================================================================
    //  Attribution questions
    //==============================================================================================

    /**
     * @return true if the task's tracking URL goes through a mobile measurement partner
     */
    public static boolean shouldUseMMPAttributionProcess(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        if (taskInfo.getBoolean(KEY_USE_MMP, false)) {
            return true;
        }
        // The task's own "trackingUrl" value wins; the tracking URL of its attributes is used only
        // when that is absent.
        String trackingUrl = taskInfo.getString("trackingUrl", null);
        if (trackingUrl == null && taskInfo.getAttributes() != null) {
            trackingUrl = taskInfo.getAttributes().getTrackingUrl();
        }
        // A URL holding "mmpPartner=" anywhere counts; one without that text, or no URL at all,
        // gives false.
        return trackingUrl != null && trackingUrl.contains("mmpPartner=");
    }

    /**
     * @return true if the install of the package is attributed without a click
     */
    public boolean isClicklessAttribution(TaskInfo taskInfo, String packageName) {
        // A flag on the task wins; otherwise the per-package preference stored by install decides,
        // so the answer stays true after the task is gone.
        if (taskInfo != null && taskInfo.getBoolean(KEY_IS_CLICKLESS, false)) {
            return true;
        }
        return packageName != null
                && controller.getPreferences().getBoolean(STORAGE_KEY_CLICKLESS_PREFIX + packageName);
    }

    public boolean isMmpClicklessSupported(TaskInfo taskInfo) {
        return taskInfo != null && taskInfo.getBoolean(KEY_CLICKLESS_SUPPORTED, false);
    }

    public void removeIsClicklessFromIgniteStorage(String packageName) {
        if (packageName != null) {
            controller.getPreferences().remove(STORAGE_KEY_CLICKLESS_PREFIX + packageName);
        }
    }

    //==============================================================================================
    //  Installs
    //==============================================================================================

    public void registerCallback(Callback callback) {
        callbacks.registerCallback(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.removeCallback(callback);
    }

    /**
     * @return the network types an app of this backend network type may be downloaded on
     */
    public int getFallbackNetworkTypes(String networkType) {
        return ReachabilityManager.getInstance(context).getAllowedNetworksForNetworkType(networkType);
    }

    /**
     * Schedules the download and install of the app on the "applicationManagerTasks" queue.
     *
     * @throws AppAlreadyInstalledException if this or a newer version is installed and no update
     *                                      was asked for
     * @throws InsufficientStorageException if the storage cannot hold the APK and its install
     */
    public void install(InstallRequest request) throws InsufficientStorageException, AppAlreadyInstalledException {
        ServerResponse.AppData appData = request.getAppInfo();
        String packageName = appData.APKPackageName;
        // With stiAppShouldUpdate set, scheduling goes on even when the same or a newer version is
        // installed.
        if (isAlreadyInstalled(appData) && !request.isStiAppShouldUpdate()) {
            throw new AppAlreadyInstalledException(packageName);
        }
        StorageValidator storage = new StorageValidator(getStorageDirectory(context).getAbsolutePath());
        // A size of zero or less skips the storage check entirely.
        if (appData.APKFileSize > 0 && !storage.hasSufficientStorageForInstallation(appData.APKFileSize)) {
            throw new InsufficientStorageException(appData.APKFileName, appData.APKFileSize, storage.usableBytes());
        }
        // Runs after IgniteController.start() has created this queue, which the lines below use
        // directly.
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS);
        // A positive backend ID becomes the task id, so two requests with the same ID get the same
        // task id; otherwise the queue issues one.
        int taskId = appData.ID > 0 ? appData.ID : taskManager.getUniqueId();

        ApplicationTaskInfo taskInfo = new ApplicationTaskInfo(taskId, ApplicationTaskWorker.class);
        // The request's own attributes are filled in place and become the task's attributes.
        Attributes attributes = request.getAttributes();
        attributes.putString(KEY_PACKAGE_NAME, packageName);
        attributes.putString("keyApplicationName", appData.ApplicationName);
        attributes.putString("keyIconUrl", appData.IconUrl);
        attributes.putString("keyVersionCode", appData.VersionCode);
        attributes.putInt("keyInstallAction", appData.InstallAction);
        attributes.putString(KEY_APP_DATA, new Gson().toJson(appData, ServerResponse.AppData.class));
        if (request.getDeviceState() != null) {
            attributes.putString("DeviceState", request.getDeviceState());
            // Only fills the trigger source when none is set, so one already present wins.
            if (attributes.getTriggerSource() == null) {
                // The new app-list flow sends its trigger source as the app's device state.
                attributes.setTriggerSource(request.getDeviceState());
            }
        }
        // A zero in the request means no choice, and the app's network type picks the allowed
        // networks instead; the value is stored both as an attribute and on the task.
        int allowed = request.getAllowedConnectionTypes() != 0
                ? request.getAllowedConnectionTypes() : getFallbackNetworkTypes(appData.NetworkType);
        attributes.putInt(ReachabilityTaskConstraint.KEY_ALLOWED_CONNECTION_TYPES, allowed);
        attributes.putBoolean("forceSelect", request.isForceSelect());
        attributes.putBoolean("forceDefaultApn", request.isForceDefaultApn());
        attributes.putBoolean("showDefaultNotifications", request.isShowDefaultNotifications());
        attributes.putBoolean("isTrueSti", request.isTrueSti());
        attributes.putBoolean("stiAppShouldUpdate", request.isStiAppShouldUpdate());
        attributes.putBoolean("suppressHeadsUpNotification", request.isSuppressHeadsUpNotification());
        // Persisting the flag per package lets isClicklessAttribution answer after the task has
        // finished.
        if (attributes.getBoolean(KEY_IS_CLICKLESS, false)) {
            controller.getPreferences().set(STORAGE_KEY_CLICKLESS_PREFIX + packageName, true);
        }
        taskInfo.setAttributes(attributes);
        taskInfo.setRemoteUrl(appData.DownloadUrl);
        // Each package has one fixed file name in the APK folder, e.g. "com.example.app.apk", so a
        // new install of the package reuses that path.
        taskInfo.setLocalFilePath(new File(getStorageDirectory(context), packageName + ".apk").getAbsolutePath());
        taskInfo.setRetryPolicy(request.getDownloaderRetryPolicy());
        taskInfo.setAllowedConnectionTypes(allowed);
        // A negative MaxRetries becomes 0, an interval of 0 or less becomes 60 seconds, and a
        // missing interval type becomes linear.
        taskInfo.setRetryLogic(new TaskRetryLogic.Builder()
                .maxRetries(Math.max(appData.MaxRetries, 0))
                .repeatIntervalSeconds(appData.RepeatIntervalSeconds > 0 ? appData.RepeatIntervalSeconds : 60)
                .repeatIntervalType(appData.RepeatIntervalType != null ? appData.RepeatIntervalType : TaskRetryLogic.REPEAT_INTERVAL_TYPE_LINEAR)
                .build());
        if (request.getInstallDelay() > 0) {
            // The delay is in seconds and becomes milliseconds, e.g. 5 becomes 5000; the 1000L
            // makes the product a long.
            taskInfo.setDelay(request.getInstallDelay() * 1000L);
        }
        Logger.d(TAG + "install: scheduling " + packageName + " as task " + taskId);
        taskManager.post(taskInfo);
        // Callbacks hear of the task only after it is posted.
        onScheduled(taskInfo);
    }

    /**
     * Stops the download or install of the application task and removes it.
     */
    public void cancel(int taskId) {
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS);
        if (taskManager == null) {
            return;
        }
        // The task is read before it is dismissed, so the callback below still gets its info.
        TaskInfo taskInfo = taskManager.getTask(taskId);
        taskManager.dismiss(taskId);
        Logger.d(TAG + "cancel: task " + taskId);
        // Only application tasks produce a callback; any other task with this id is dismissed
        // silently.
        if (taskInfo instanceof ApplicationTaskInfo) {
            onAppDownloadEnded((ApplicationTaskInfo) taskInfo, new DownloaderTaskWorker.DownloadCancelledException());
        }
    }

    public boolean isPackageEnqueued(String packageName) {
        // Counts only tasks the queue reports as enqueued, not running ones.
        return findTask(packageName, false) != null;
    }

    public boolean isPackageInProgress(String packageName) {
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS);
        TaskInfo taskInfo = findTask(packageName, true);
        // Searches all tasks of the package, then asks the queue whether the one found is in
        // progress.
        return taskManager != null && taskInfo != null && taskManager.isInProgress(taskInfo.getId());
    }

    public boolean isPackageConstrained(String packageName) {
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS);
        TaskInfo taskInfo = findTask(packageName, false);
        // Searches only enqueued tasks, then asks the queue whether the one found is held back by
        // its constraints.
        return taskManager != null && taskInfo != null && taskManager.isConstrained(taskInfo.getId());
    }

    public boolean isPackageEnqueuedOrInProgressOrConstrained(String packageName) {
        // True for any task of the package that the queue lists, whatever its state.
        return findTask(packageName, true) != null;
    }

    /**
     * @return the application task of the package, or null
     */
    TaskInfo findTask(String packageName, boolean includeRunning) {
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS);
        if (taskManager == null || packageName == null) {
            return null;
        }
        for (TaskInfo taskInfo : taskManager.getTasks()) {
            // With includeRunning false, every task the queue does not report as enqueued is
            // skipped.
            if (!includeRunning && !taskManager.isEnqueued(taskInfo.getId())) {
                continue;
            }
            // The first match in the queue's order wins; tasks with no package name never match.
            if (packageName.equals(taskInfo.getString(KEY_PACKAGE_NAME, null))) {
                return taskInfo;
            }
        }
        return null;
    }

    public Bitmap getAppIconByPackageName(String packageName) {
        return IgniteNotificationManager.getAppIcon(context, packageName);
    }

    /**
     * @return the folder the APKs are downloaded to (created if needed)
     */
    public File getStorageDirectory(Context context) {
        // Uses the app's external files folder, or its internal files folder when that is not
        // available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File directory = new File(base, "apks");
        // A failure to create the folder is only logged; the path is returned anyway.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Logger.e(TAG + "cannot create " + directory);
        }
        return directory;
    }

    /**
     * Records a global event in the database for the reporter.
     */
    public void reportGlobalEvent(int eventCode, String activationGuid, Map<String, Object> extras) {
        Logger.d(TAG + "reportGlobalEvent: " + eventCode + (extras == null ? "" : " " + extras));
        // Only the event code goes to the database helper; the extras appear only in the log line
        // above.
        controller.getDbHelper().reportGlobalEvent(eventCode);
    }

    /**
     * Chooses the installer agent the installs go through (the variant's custom installer).
     */
    public void replaceAppInstallerLibrary(String installerType) {
        Logger.d(TAG + "replaceAppInstallerLibrary: " + installerType);
        // Each call replaces the earlier choice; getAppInstallerType returns it.
        appInstallerType = installerType;
    }

    public String getAppInstallerType() {
        return appInstallerType;
    }

    private boolean isAlreadyInstalled(ServerResponse.AppData appData) {
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(appData.APKPackageName, 0);
            // Installed version 12 against "10" gives true and against "15" gives false; a
            // VersionCode that does not parse counts as installed, so install then throws unless
            // an update was asked for.
            long available;
            try {
                available = Long.parseLong(appData.VersionCode);
            } catch (Exception e) {
                return true;
            }
            return installed.getLongVersionCode() >= available;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is never already installed.
            return false;
        }
    }

    //==============================================================================================
    //  Progress, passed on to the callbacks
    //==============================================================================================

    public void onAppDownloadStarted(ApplicationTaskInfo info) {
        // Each progress method forwards its call to every registered callback, with the method's
        // name as the label for tell.
        callbacks.tell("onAppDownloadStarted", callback -> callback.onAppDownloadStarted(info));
    }

    public void onAppDownloadEnded(ApplicationTaskInfo info, Exception exception) {
        callbacks.tell("onAppDownloadEnded", callback -> callback.onAppDownloadEnded(info, exception));
    }

    public void onAppDownloadProgress(ApplicationTaskInfo info, long bytesDownloaded, long bytesTotal) {
        callbacks.tell("onAppDownloadProgress", callback -> callback.onAppDownloadProgress(info, bytesDownloaded, bytesTotal));
    }

    public void onAppDownloadWillBeRestartedLater(ApplicationTaskInfo info, Exception exception) {
        callbacks.tell("onAppDownloadWillBeRestartedLater", callback -> callback.onAppDownloadWillBeRestartedLater(info, exception));
    }

    public void onScheduled(ApplicationTaskInfo info) {
        callbacks.tell("onScheduled", callback -> callback.onScheduled(info));
    }

    public void onAppInstallStarted(ApplicationTaskInfo info) {
        callbacks.tell("onAppInstallStarted", callback -> callback.onAppInstallStarted(info));
    }

    public void onAppInstallEnded(ApplicationTaskInfo info, Exception exception) {
        // On success the database row is updated before the callbacks run, so they see the new
        // state.
        if (exception == null && info != null && info.getPackageName() != null) {
            // the legacy row of the app is installed now (its reminders count from here)
            controller.getDbHelper().setAppState(info.getPackageName(), true, true, true);
        }
        callbacks.tell("onAppInstallEnded", callback -> callback.onAppInstallEnded(info, exception));
    }

    public void onAppUninstalled(String packageName) {
        callbacks.tell("onAppUninstalled", callback -> callback.onAppUninstalled(packageName));
    }

    /**
     * tell passes the label and the call through to the inherited tellEach.
     */
    private static final class Callbacks extends ListenerManager<Callback> {
        void tell(String what, java.util.function.Consumer<Callback> call) {
            tellEach(what, call);
        }
    }
}
