package com.welsavel.igniteui.task;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

import java.io.File;

/**
 * Deletes an APK handed to the installer helper (keyFilePath) when its install did not end in
 * time (R.integer.INSTALLER_CLEAN_UP_DELAY seconds); an install that ends dismisses this task.
 */
public class IgniteInstallerCleanUpTaskWorker extends TaskWorker {

    private static final String TAG = "[" + IgniteInstallerCleanUpTaskWorker.class.getSimpleName() + "] ";
    public static final String KEY_FILE_PATH = "keyFilePath";

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        String path = taskInfo.getString(KEY_FILE_PATH, null);
        if (path != null) {
            File file = new File(path);
            boolean deleted = file.exists() && file.delete();
            Logger.d(TAG + "clean up of " + path + ", deleted: " + deleted);
        }
        jobDone();
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
