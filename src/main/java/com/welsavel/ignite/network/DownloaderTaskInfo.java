package com.welsavel.ignite.network;

import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskRetryLogic;
import com.welsavel.ignite.task.TaskWorker;

/**
 * Holds parameters that defining the behavior towards downloading what is specific associated with
 * the task itself
 */
public class DownloaderTaskInfo extends TaskInfo {

    /**
     * Stays 0 until set.
     */
    private int allowedConnectionTypes;
    private String remoteUrl;
    private String localFilePath;
    /**
     * False unless set.
     */
    private boolean restrictRoamingOnCell;
    /**
     * Null until setRetryPolicy is called.
     */
    private DownloaderRetryPolicy retryPolicy;

    public DownloaderTaskInfo(final int taskId, final Class taskWorkerClass) {
        super(taskId, taskWorkerClass);
        // Rejects worker classes that do not extend TaskWorker, after the superclass constructor
        // has already run.
        if (!TaskWorker.class.isAssignableFrom(taskWorkerClass)) {
            throw new IllegalArgumentException("Class " + taskWorkerClass.getName() + " does not inherit from " + TaskWorker.class.getName());
        }
    }

    public DownloaderTaskInfo(final int taskId, final Class taskWorkerClass, final TaskRetryLogic taskRetryLogic) {
        // Unlike the two-argument form, this one does not check that the class extends TaskWorker.
        super(taskId, taskWorkerClass, taskRetryLogic);
    }

    /**
     * Set the value for 'allowedConnectionTypes' parameter in the task.
     * @param allowedConnectionTypes is the connection types allowed by the task
     */
    public void setAllowedConnectionTypes(final int allowedConnectionTypes) {
        this.allowedConnectionTypes = allowedConnectionTypes;
    }

    public int getAllowedConnectionTypes() {
        return allowedConnectionTypes;
    }

    public void setRestrictRoamingOnCell(boolean restrictRoamingOnCell) {
        this.restrictRoamingOnCell = restrictRoamingOnCell;
    }

    public boolean isRestrictRoamingOnCell() {
        return restrictRoamingOnCell;
    }

    /**
     * Set the value of remote file to download
     * @param remoteUrl associated with the file to be downloaded
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * Set the full path of the file, including name, to where the file will be download to
     * @param localFilePath is the value of file to downloaded to in the file system
     */
    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public DownloaderRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(DownloaderRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }
}
