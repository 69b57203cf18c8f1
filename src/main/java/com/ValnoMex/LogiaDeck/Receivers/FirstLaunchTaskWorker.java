package com.ValnoMex.LogiaDeck.Receivers;

import com.ValnoMex.LogiaDeck.Database.DB;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

/**
 * Handles the first launch of a delivered app (posted by IgniteConnectorImpl.scheduleFirstLaunchTask
 * with the app's package under "scheme"): the app is marked as opened, which ends its reminders.
 */
public class FirstLaunchTaskWorker extends TaskWorker {
    public static final String TAG = "[FirstLaunchTaskWorker] ";
    public static final String KEY_SCHEME = "scheme";

    @Override
    public boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        String packageName = taskInfo.getString(KEY_SCHEME, null);
        if (packageName == null || packageName.isEmpty()) {
            Logger.w(TAG + "no package given");
            jobDone();
            return false;
        }
        boolean known = DB.markAppOpened(packageName);
        Logger.d(TAG + packageName + (known ? " marked as opened" : " is not a delivered app"));
        jobDone();
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
