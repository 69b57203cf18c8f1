package com.welsavel.igniteui.task;

import android.content.Context;

import com.welsavel.ignite.installer.InstallerContentHelperImplBase;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

import java.io.File;

/**
 * Protects an install the installer helper started (scheduleProtectedInstallerTask): while the
 * process that started it lives, the task stays running, so the queue keeps it stored, until the
 * install ends and the helper dismisses it. If that process died first, the stored task runs again
 * in the next process and installs the file once more (a failed install is retried as the task's
 * retry logic allows).
 */
public class IgniteInstallerTaskWorker extends TaskWorker {

    private static final String TAG = "[" + IgniteInstallerTaskWorker.class.getSimpleName() + "] ";

    public static final String KEY_PACKAGE_NAME = "keyPackageName";
    public static final String KEY_ANDROID_OS_PID = "keyAndroidOsPid";
    public static final String KEY_CALLING_PACKAGE_NAME = "keyCallingPackageName";
    public static final String KEY_URI = "keyUri";

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        String packageName = taskInfo.getString(KEY_PACKAGE_NAME, null);
        int pid = taskInfo.getInt(KEY_ANDROID_OS_PID, -1);
        if (pid == android.os.Process.myPid()) {
            Logger.d(TAG + "install of " + packageName + " in progress in this process, protecting it");
            return true;
        }
        String path = taskInfo.getString(KEY_URI, null);
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            Logger.d(TAG + "install of " + packageName + " was interrupted and its file is gone: " + path);
            jobDone();
            return false;
        }
        Logger.d(TAG + "install of " + packageName + " (asked by " + taskInfo.getString(KEY_CALLING_PACKAGE_NAME, null)
                + ") was interrupted with its process, installing again");
        Context context = taskManager.getContext();
        try {
            new InstallerContentHelperImplBase().installPackage(context, file, packageName,
                    (installedPackage, success, status, message) -> {
                        Logger.d(TAG + "install of " + installedPackage + " ended: " + success + " (" + status + ")");
                        jobDone(!success);
                    });
        } catch (Exception e) {
            Logger.e(TAG + "install of " + packageName + " could not start", e);
            jobDone(true);
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
