package com.welsavel.ignite.generic;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.stateworker.AppListStateWorker;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

/**
 * The legacy silent start (task 900006): asks the backend for the apps of the task's device state
 * (none: the default list) through the legacy app-list state worker, which stores them and hands
 * them to the engine for delivery. A failed request is retried as the task's retry logic allows.
 */
public class LegacyIgniteTaskWorker extends TaskWorker {

    private static final String TAG = "[LegacyIgniteTaskWorker] ";

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        String deviceState = taskInfo.getAttributes().getDeviceState();
        AppListStateWorker worker = new AppListStateWorker(taskManager.getContext(), null,
                IgniteCommons.getInstance(), Ignite.getDefaultController().getDbHelper(), deviceState);
        Exception failure = worker.startSynchronized();
        if (failure != null) {
            Logger.e(TAG + "silent GetApps failed", failure);
        }
        jobDone(failure != null);
        return true;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
