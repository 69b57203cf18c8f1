package com.welsavel.ignite.push;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;

/**
 * Push registration (task 900011): with gcmRegistration configured, the push token of the
 * configured FCM project is needed. The Firebase messaging library is not part of this build, so
 * no token can be had: the task ends without one (and without retries, which could not help).
 */
public class FcmTokenTaskWorker extends TaskWorker {

    private static final String TAG = "[FcmTokenTaskWorker] ";
    static final String FIREBASE_MESSAGING_CLASS = "com.google.firebase.messaging.FirebaseMessaging";

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        IgniteConfig config = Ignite.getDefaultController().getIgniteConfig();
        if (!config.gcmRegistrationEnabled()) {
            Logger.d(TAG + "push registration is off");
            jobDone();
            return false;
        }
        try {
            Class.forName(FIREBASE_MESSAGING_CLASS);
            Logger.e(TAG + "Firebase messaging is present but this build has no token hand-off for project " + config.fcmProjectId());
        } catch (ClassNotFoundException e) {
            Logger.d(TAG + "no push service on this device, no token for project " + config.fcmProjectId());
        }
        jobDone();
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }
}
