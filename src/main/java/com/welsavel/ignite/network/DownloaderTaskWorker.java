package com.welsavel.ignite.network;

import com.welsavel.ignite.helper.ConnectivityDownException;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;
import com.welsavel.ignite.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Runs a {@link DownloaderTaskInfo}: downloads its remote URL into its local file with a resumable
 * {@link Downloader}. A failed download is retried (the task fails and its retry logic runs it
 * again, resuming from what was already written) only when the task's
 * {@link DownloaderRetryPolicy} allows that kind of failure; a task without a policy is not
 * retried. Subclasses hear the download's start, progress, success and failure.
 */
public class DownloaderTaskWorker extends TaskWorker {

    private static final String TAG = "[DownloaderTaskWorker] ";

    /** The task was stopped (dismissed or cancelled) while downloading. */
    public static class DownloadCancelledException extends Exception {
        public DownloadCancelledException() {
            super("Download cancelled");
        }
    }

    /** The downloaded file does not have the expected checksum. */
    public static class ChecksumMismatchException extends IOException {
        public ChecksumMismatchException(String message) {
            super(message);
        }
    }

    protected volatile Downloader downloader;
    private volatile boolean stopped;

    public DownloaderTaskWorker() {
    }

    /** The downloader of this run; the default opens connections through the preferred network. */
    protected Downloader createDownloader(DownloaderTaskInfo info) {
        return new Downloader();
    }

    protected Map<String, String> requestHeaders(DownloaderTaskInfo info) {
        return Collections.emptyMap();
    }

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        DownloaderTaskInfo info = (DownloaderTaskInfo) taskInfo;
        File file = new File(info.getLocalFilePath());
        Exception failure = null;
        onDownloadStarted(info);
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new Downloader.FileIOException(new IOException("cannot create " + folder));
            }
            downloader = createDownloader(info);
            if (stopped) {
                throw new DownloadCancelledException();
            }
            downloader.download(new URL(info.getRemoteUrl()), file, requestHeaders(info),
                    (downloaded, total) -> onDownloadProgress(info, downloaded, total));
            if (stopped || downloader.getStatus() == Downloader.CANCELLED) {
                throw new DownloadCancelledException();
            }
            if (downloader.getStatus() == Downloader.WAITING) {
                // Held back by a constraint: the task manager runs the task again later.
                Logger.d(TAG + "task " + info.getId() + " paused by a constraint");
                return true;
            }
            if (downloader.getStatus() != Downloader.COMPLETE) {
                throw new IOException("download ended with status " + downloader.getStatus());
            }
            verifyDownloadedFile(info, file);
        } catch (Exception e) {
            failure = e;
        }
        if (failure == null) {
            Logger.d(TAG + "task " + info.getId() + " downloaded " + file.length() + " bytes");
            onDownloadSucceeded(info, file);
            return true;
        }
        boolean retry = !(failure instanceof DownloadCancelledException) && shouldRetry(info.getRetryPolicy(), failure);
        if (failure instanceof Downloader.ResumeNotSupportedException || failure instanceof ChecksumMismatchException) {
            // The partial or wrong file can't be resumed: the next attempt starts from scratch.
            FileUtil.safeDelete(file);
        }
        Logger.d(TAG + "task " + info.getId() + " download failed (" + failure + "), retry: " + retry);
        onDownloadFailed(info, failure, retry);
        jobDone(retry);
        return true;
    }

    /**
     * Whether the policy asks to retry this failure: HTTP 4xx and 5xx answers, connection
     * failures, file failures, too many redirects or attempts, checksum failures and others each
     * have their own switch.
     */
    public static boolean shouldRetry(DownloaderRetryPolicy policy, Exception failure) {
        if (policy == null) {
            return false;
        }
        if (failure instanceof Downloader.UnrecognizedHttpCodeException) {
            int code = ((Downloader.UnrecognizedHttpCodeException) failure).getCode();
            if (code >= 400 && code < 500) {
                return policy.shouldRetry400s;
            }
            if (code >= 500 && code < 600) {
                return policy.shouldRetry500s;
            }
            return policy.shouldRetryOtherFailures;
        }
        if (failure instanceof ChecksumMismatchException) {
            return policy.shouldRetrySha2Failures;
        }
        if (failure instanceof Downloader.FileIOException || failure instanceof Downloader.InsufficientStorageSpaceException) {
            return policy.shouldRetryFileIOFailures;
        }
        if (failure instanceof Downloader.TooManyRedirectsException) {
            return policy.shouldRetryTooManyRedirects;
        }
        if (failure instanceof Downloader.TooManyAttemptsException) {
            return policy.shouldRetryTooManyAttempts;
        }
        if (failure instanceof Downloader.NetworkIOException || failure instanceof ConnectivityDownException
                || (failure instanceof IOException && !(failure instanceof Downloader.ResumeNotSupportedException))) {
            return policy.shouldRetryConnectionFailures;
        }
        return policy.shouldRetryOtherFailures;
    }

    /** Checks the downloaded file; throws ChecksumMismatchException when it is not the expected one. */
    protected void verifyDownloadedFile(DownloaderTaskInfo info, File file) throws IOException {
    }

    protected void onDownloadStarted(DownloaderTaskInfo info) {
    }

    protected void onDownloadProgress(DownloaderTaskInfo info, long downloadedBytes, long totalBytes) {
    }

    /** The file is complete. Ends the task unless a subclass has more work (it then calls jobDone). */
    protected void onDownloadSucceeded(DownloaderTaskInfo info, File file) {
        jobDone();
    }

    /** The download failed; the task is retried later when willRetry. */
    protected void onDownloadFailed(DownloaderTaskInfo info, Exception failure, boolean willRetry) {
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        stopped = true;
        Downloader current = downloader;
        if (current != null) {
            current.cancel();
        }
        return false;
    }

    @Override
    public boolean onTaskRuntimeConstrained(TaskManager taskManager, TaskInfo taskInfo) {
        // e.g. the allowed network went away: pause and resume once the constraint is lifted
        Downloader current = downloader;
        if (current != null) {
            current.setWaiting();
        }
        return true;
    }
}
