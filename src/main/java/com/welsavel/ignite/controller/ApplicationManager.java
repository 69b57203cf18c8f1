package com.welsavel.ignite.controller;

import android.content.Context;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;

/**
 * The application tasks (app downloads and installs) of the "applicationManagerTasks" queue, as
 * the UI sees them.
 */
public class ApplicationManager {

    private final Context context;

    public ApplicationManager(Context context) {
        this.context = context;
    }

    /**
     * @return the waiting or running application task with this id, or null
     */
    public ApplicationTaskInfo getApplicationTaskInfo(int taskId) {
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS);
        TaskInfo taskInfo = taskManager == null ? null : taskManager.getTask(taskId);
        return taskInfo instanceof ApplicationTaskInfo ? (ApplicationTaskInfo) taskInfo : null;
    }

    public boolean isPackageEnqueuedOrInProgressOrConstrained(String packageName) {
        return Ignite.getDefaultController().getIgniteEngineController()
                .isPackageEnqueuedOrInProgressOrConstrained(packageName);
    }

    public void cancel(int taskId) {
        Ignite.getDefaultController().getIgniteEngineController().cancel(taskId);
    }
}
