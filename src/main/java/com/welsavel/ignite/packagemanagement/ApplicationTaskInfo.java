package com.welsavel.ignite.packagemanagement;

import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.network.DownloaderTaskInfo;
import com.welsavel.ignite.task.TaskRetryLogic;

/**
 * The download-and-install task of one app (queue "applicationManagerTasks"). The app's details
 * travel in the task's attributes under the keys IgniteEngineController.install writes.
 */
public class ApplicationTaskInfo extends DownloaderTaskInfo {

    public static final String KEY_PACKAGE_NAME = "keyPackageName";
    public static final String KEY_APPLICATION_NAME = "keyApplicationName";
    public static final String KEY_ICON_URL = "keyIconUrl";
    public static final String KEY_VERSION_CODE = "keyVersionCode";
    public static final String KEY_INSTALL_ACTION = "keyInstallAction";
    public static final String KEY_INITIAL_INSTALL_STATUS = "keyInitialInstallStatus";
    public static final String KEY_SHOW_DEFAULT_NOTIFICATIONS = "showDefaultNotifications";
    public static final String KEY_TRUE_STI = "isTrueSti";
    public static final String KEY_SUPPRESS_HEADS_UP = "suppressHeadsUpNotification";
    public static final String KEY_FORCE_DEFAULT_APN = "forceDefaultApn";

    /** Initial install status: the app was not installed before this task. */
    public static final int INITIAL_STATUS_NOT_INSTALLED = 0;
    /** Initial install status: an older version was installed (the task updates it). */
    public static final int INITIAL_STATUS_UPDATE = 1;
    /** Initial install status: the same or a newer version was installed (the task reinstalls). */
    public static final int INITIAL_STATUS_REINSTALL = 2;

    public ApplicationTaskInfo(int taskId, Class<?> taskWorkerClass) {
        super(taskId, taskWorkerClass);
    }

    public ApplicationTaskInfo(int taskId, Class<?> taskWorkerClass, TaskRetryLogic retryLogic) {
        super(taskId, taskWorkerClass, retryLogic);
    }

    private Attributes attributes() {
        return getAttributes();
    }

    public String getPackageName() {
        return attributes().getString(KEY_PACKAGE_NAME, null);
    }

    public String getApplicationName() {
        return attributes().getString(KEY_APPLICATION_NAME, null);
    }

    public String getIconUrl() {
        return attributes().getString(KEY_ICON_URL, null);
    }

    public String getVersionCode() {
        return attributes().getString(KEY_VERSION_CODE, null);
    }

    public int getInstallAction() {
        return attributes().getInt(KEY_INSTALL_ACTION, 0);
    }

    /** One of the INITIAL_STATUS_* values, as found when the install started. */
    public int getInitialInstallStatus() {
        return attributes().getInt(KEY_INITIAL_INSTALL_STATUS, INITIAL_STATUS_NOT_INSTALLED);
    }

    public void setInitialInstallStatus(int status) {
        attributes().putInt(KEY_INITIAL_INSTALL_STATUS, status);
    }

    public String processId() {
        return attributes().getProcessId();
    }

    public String triggerSource() {
        return attributes().getTriggerSource();
    }

    public String sessionId() {
        return attributes().getSessionId();
    }

    public boolean getShowDefaultNotifications() {
        return attributes().getBoolean(KEY_SHOW_DEFAULT_NOTIFICATIONS, true);
    }

    public boolean isTrueSTI() {
        return attributes().getBoolean(KEY_TRUE_STI, false);
    }

    public boolean getSuppressHeadsUpNotification() {
        return attributes().getBoolean(KEY_SUPPRESS_HEADS_UP, false);
    }

    public boolean isForceDefaultApn() {
        return attributes().getBoolean(KEY_FORCE_DEFAULT_APN, false);
    }
}
