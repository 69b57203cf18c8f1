package com.welsavel.ignite.generic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.stateworker.IgniteVersionCheckAndDownloadStateWorker;
import com.ValnoMex.LogiaDeck.stateworker.StateWorkerException;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.controller.InstallRequest;
import com.welsavel.ignite.helper.ConnectivityDownException;
import com.welsavel.ignite.jobs.reachability.ReachabilityManager;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.network.DownloaderRetryPolicy;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

/**
 * The engine's prerequisites check (task 900003): with a network, the installed version is
 * validated with the backend. When the backend has a newer version the self update starts (through
 * the engine's own installer when the app may install packages, else through the download
 * manager); otherwise event 609110 (prerequisites check passed) is sent. A failed check is retried
 * when the config asks for it (shouldRetryPrerequisitesCheckerOnError).
 */
public class PrerequisitesChecker extends TaskWorker {

    private static final String TAG = "[PrerequisitesChecker] ";
    public static final int TASK_ID = 900003;
    public static final int EVENT_PREREQUISITES_CHECK_PASSED = 609110;

    protected IgniteCommons commons;
    protected IgniteController controller;

    public PrerequisitesChecker() {
    }

    public PrerequisitesChecker(IgniteCommons commons, IgniteController controller) {
        this.commons = commons;
        this.controller = controller;
    }

    protected final void ensureEngine() {
        if (commons == null) {
            commons = IgniteCommons.getInstance();
        }
        if (controller == null) {
            controller = Ignite.getDefaultController();
        }
    }

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        ensureEngine();
        Exception failure = doTask(taskManager, taskInfo);
        boolean retry = failure != null && controller.getIgniteConfig().shouldRetryPrerequisitesCheckerOnError();
        Logger.d(TAG + "done, failure: " + failure + ", retry: " + retry);
        jobDone(retry);
        return true;
    }

    /**
     * Runs the check.
     * @return null when the check passed or the self update started, else what went wrong
     */
    public Exception doTask(TaskManager taskManager, TaskInfo taskInfo) {
        ensureEngine();
        Context context = taskManager != null ? taskManager.getContext() : controller.getContext();
        ReachabilityManager reachability = ReachabilityManager.getInstance(context);
        if (reachability == null || !reachability.isConnected()) {
            return new ConnectivityDownException("No network for the prerequisites check");
        }
        IgniteVersionCheckAndDownloadStateWorker versionCheck = new IgniteVersionCheckAndDownloadStateWorker(
                context, null, controller.getDbHelper(), AppDataManager.Companion.getNormalAppDataHandler(context),
                commons.getStorage());
        versionCheck.setAttributes(requestAttributes(taskInfo));
        Exception failure = versionCheck.startSynchronized();
        if (failure instanceof StateWorkerException.IgniteOutdatedException) {
            ServerResponse.AppData update = ((StateWorkerException.IgniteOutdatedException) failure).getAppData();
            Logger.d(TAG + "a newer version is available: " + (update != null ? update.VersionCode : null));
            if (update != null && canUpdateViaApplicationManager()) {
                return installUpdate(update);
            }
            // the download manager path was started by the version check itself
            return null;
        }
        if (failure != null) {
            Logger.e(TAG + "version check failed", failure);
            return failure;
        }
        controller.getEventManager().sendEvent(EVENT_PREREQUISITES_CHECK_PASSED);
        return null;
    }

    /** The controller's default attributes with the task's attributes over them. */
    protected Attributes requestAttributes(TaskInfo taskInfo) {
        Attributes attributes = controller.getDefaultAttributes();
        if (taskInfo != null) {
            attributes.getData().putAll(taskInfo.getAttributes().getData());
        }
        return attributes;
    }

    private Exception installUpdate(ServerResponse.AppData update) {
        try {
            DownloaderRetryPolicy retryPolicy = new DownloaderRetryPolicy.Builder()
                    .shouldRetry500s(true)
                    .shouldRetryConnectionFailures(true)
                    .maxInstallRetries(controller.getIgniteConfig().selfUpdateViaApplicationManagerRetryCount())
                    .build();
            controller.getIgniteEngineController().install(new InstallRequest.Builder()
                    .setAppInfo(update)
                    .setStiAppShouldUpdate(true)
                    .setShowDefaultNotifications(false)
                    .setDownloaderRetryPolicy(retryPolicy)
                    .setAttributes(controller.getDefaultAttributes())
                    .build());
            return null;
        } catch (Exception e) {
            Logger.e(TAG + "self update could not be scheduled", e);
            return e;
        }
    }

    /** True when the engine may install packages itself (a privileged app), so it installs its own update. */
    public static boolean canUpdateViaApplicationManager() {
        if (!Ignite.isInitialized()) {
            return false;
        }
        Context context = Ignite.getDefaultController().getContext();
        return context.checkSelfPermission(Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
