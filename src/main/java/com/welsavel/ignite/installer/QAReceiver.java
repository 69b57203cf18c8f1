package com.welsavel.ignite.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.fb.FakeFirstBootTaskWorker;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;

import java.io.File;

/**
 * Test hooks of debug builds, sent by QA (adb shell am broadcast):
 * <ul>
 * <li>{@link #ACTION_INSTALL_APK} with extras "path" and "packageName": installs the APK file
 * through the installer helper;</li>
 * <li>{@link #ACTION_FAKE_FIRST_BOOT}: runs the first-boot flow again (prerequisites check, then
 * GetApps) as if the device had just been set up.</li>
 * </ul>
 */
public class QAReceiver extends BroadcastReceiver {

    private static final String TAG = "[QAReceiver] ";

    public static final String ACTION_INSTALL_APK = "com.welsavel.ignite.qa.INSTALL_APK";
    public static final String ACTION_FAKE_FIRST_BOOT = "com.welsavel.ignite.qa.FAKE_FIRST_BOOT";
    static final String[] ACTIONS = {ACTION_INSTALL_APK, ACTION_FAKE_FIRST_BOOT};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_INSTALL_APK.equals(action)) {
            String path = intent.getStringExtra("path");
            String packageName = intent.getStringExtra("packageName");
            if (path == null) {
                Logger.e(TAG + "INSTALL_APK without a path");
                return;
            }
            try {
                InstallerContentHelper.getInstance().installPackage(context, new File(path), packageName,
                        (pkg, success, status, message) -> Logger.d(TAG + "QA install of " + pkg + ": " + success));
            } catch (Exception e) {
                Logger.e(TAG + "QA install failed", e);
            }
        } else if (ACTION_FAKE_FIRST_BOOT.equals(action)) {
            Ignite.init(context);
            TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS);
            TaskInfo fakeFirstBoot = new TaskInfo(taskManager.getUniqueId(), FakeFirstBootTaskWorker.class);
            Logger.d(TAG + "fake first boot posted as task " + fakeFirstBoot.getId());
            taskManager.post(fakeFirstBoot);
        }
    }
}
