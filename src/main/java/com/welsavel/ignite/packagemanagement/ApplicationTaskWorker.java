/*
 * Runs an app task once the download base class has fetched the file. The download hooks forward
 * progress and failures to the engine controller. verifyDownloadedFile compares the file's SHA-256
 * with the app data stored as JSON in the task, and onDownloadSucceeded records the initial
 * install status before handing the file to install. install streams the APK into a
 * PackageInstaller session and commits it with a pending broadcast, which a receiver registered
 * for this task turns into a call to onInstallResult. onInstallResult either finishes the job or
 * counts the failed attempt in the task and retries or gives up.
 */
package com.welsavel.ignite.packagemanagement;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.google.gson.Gson;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.appinstaller.exceptions.AppInstallException;
import com.welsavel.ignite.controller.IgniteEngineController;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.network.DefaultApnConnectionController;
import com.welsavel.ignite.network.Downloader;
import com.welsavel.ignite.network.DownloaderRetryPolicy;
import com.welsavel.ignite.network.DownloaderTaskInfo;
import com.welsavel.ignite.network.DownloaderTaskWorker;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads and installs one app ({@link ApplicationTaskInfo}). The APK is checked against the
 * backend's SHA-256 checksum, then installed through the PackageInstaller. Each step is reported
 * to the IgniteEngineController, which passes it on to its callbacks. A failed install is retried
 * up to the retry policy's maxInstallRetries; after that, and when the task's retries are used
 * up, the app ends with an {@link OutOfBudgetException}.
 */
public class ApplicationTaskWorker extends DownloaderTaskWorker {

    private static final String TAG = "[ApplicationTaskWorker] ";
    /**
     * Base action of the install result broadcast; install appends the task id (task 7 listens on
     * ACTION_INSTALL_RESULT + ".7"), so each receiver only matches its own task's result.
     */
    public static final String ACTION_INSTALL_RESULT = "com.welsavel.ignite.packagemanagement.INSTALL_RESULT";
    /**
     * Count of failed install results, kept in the task info and read back by onInstallResult to
     * compare against the policy's maxInstallRetries.
     */
    static final String KEY_INSTALL_ATTEMPTS = "keyInstallAttempts";

    /** The app used up its download or install attempts. */
    public static class OutOfBudgetException extends Exception {
        public OutOfBudgetException(String message) {
            super(message);
        }
    }

    /**
     * Null until Ignite is initialized; every reporting path checks for null, so the work goes on
     * without reporting when there is no controller.
     */
    private IgniteEngineController engine() {
        return Ignite.isInitialized() ? Ignite.getDefaultController().getIgniteEngineController() : null;
    }

    @Override
    protected Downloader createDownloader(DownloaderTaskInfo info) {
        // Only an application task whose forceDefaultApn attribute is true downloads through the
        // default-APN controller; any other task info, or the flag unset, gets a plain Downloader.
        boolean defaultApn = info instanceof ApplicationTaskInfo && ((ApplicationTaskInfo) info).isForceDefaultApn();
        return defaultApn ? new Downloader(new DefaultApnConnectionController()) : new Downloader();
    }

    @Override
    protected void onDownloadStarted(DownloaderTaskInfo info) {
        IgniteEngineController engine = engine();
        if (engine != null) {
            engine.onAppDownloadStarted((ApplicationTaskInfo) info);
        }
    }

    @Override
    protected void onDownloadProgress(DownloaderTaskInfo info, long downloadedBytes, long totalBytes) {
        IgniteEngineController engine = engine();
        if (engine != null) {
            engine.onAppDownloadProgress((ApplicationTaskInfo) info, downloadedBytes, totalBytes);
        }
    }

    @Override
    protected void onDownloadFailed(DownloaderTaskInfo info, Exception failure, boolean willRetry) {
        IgniteEngineController engine = engine();
        if (engine == null) {
            return;
        }
        // willRetry decides whether the engine hears of a temporary setback or of the download's
        // end with this failure; in both cases no install is started.
        if (willRetry) {
            engine.onAppDownloadWillBeRestartedLater((ApplicationTaskInfo) info, failure);
        } else {
            engine.onAppDownloadEnded((ApplicationTaskInfo) info, failure);
        }
    }

    @Override
    protected void verifyDownloadedFile(DownloaderTaskInfo info, File file) throws IOException {
        // Prefers APKFileChecksum and falls back to Hash only when the former is null or empty;
        // with no app data or no value in either field, the method returns without checking.
        ServerResponse.AppData appData = appData(info);
        String expected = appData == null ? null
                : appData.APKFileChecksum != null && !appData.APKFileChecksum.isEmpty() ? appData.APKFileChecksum : appData.Hash;
        if (expected == null || expected.isEmpty()) {
            return;
        }
        String actual = sha256Hex(file);
        // sha256Hex yields lowercase hex, so the case-insensitive compare also accepts an
        // uppercase checksum; a mismatch throws with both values in the message.
        if (!expected.equalsIgnoreCase(actual)) {
            throw new ChecksumMismatchException("SHA-256 of " + file.getName() + " is " + actual + ", expected " + expected);
        }
    }

    static ServerResponse.AppData appData(TaskInfo info) {
        // Parses the app data JSON stored with the task under KEY_APP_DATA; null when the key is
        // absent.
        String json = info.getString(IgniteEngineController.KEY_APP_DATA, null);
        return json == null ? null : new Gson().fromJson(json, ServerResponse.AppData.class);
    }

    static String sha256Hex(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Streams the file through the digest in 64 KiB chunks, so an APK is never held in
            // memory whole.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits (0x0a gives "0a"), so the 32-byte digest
            // yields a 64-character string.
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as IOException so callers deal with one checked exception type.
            throw new IOException(e);
        }
    }

    @Override
    protected void onDownloadSucceeded(DownloaderTaskInfo downloaderInfo, File file) {
        ApplicationTaskInfo info = (ApplicationTaskInfo) downloaderInfo;
        IgniteEngineController engine = engine();
        if (engine != null) {
            // A null failure reports the download as finished successfully before the install
            // begins.
            engine.onAppDownloadEnded(info, null);
        }
        Context context = taskManager.getContext();
        // Stored in the task before onAppInstallStarted, so the engine can tell a new install from
        // an update or reinstall when it is notified.
        info.setInitialInstallStatus(initialInstallStatus(context, info));
        if (engine != null) {
            engine.onAppInstallStarted(info);
        }
        try {
            install(context, info, file);
        } catch (IOException | RuntimeException e) {
            // An error while preparing or writing the session becomes a STATUS_FAILURE result, so
            // it counts as an install attempt under the same budget.
            onInstallResult(context, info, file, PackageInstaller.STATUS_FAILURE, e.toString());
        }
    }

    static int initialInstallStatus(Context context, ApplicationTaskInfo info) {
        try {
            // Installed 41 against version code "42" gives UPDATE; installed 42 or 43 gives
            // REINSTALL. A package that is not installed throws NameNotFoundException and gives
            // NOT_INSTALLED.
            PackageInfo installed = context.getPackageManager().getPackageInfo(info.getPackageName(), 0);
            long available = Long.parseLong(info.getVersionCode());
            return installed.getLongVersionCode() < available
                    ? ApplicationTaskInfo.INITIAL_STATUS_UPDATE : ApplicationTaskInfo.INITIAL_STATUS_REINSTALL;
        } catch (PackageManager.NameNotFoundException e) {
            return ApplicationTaskInfo.INITIAL_STATUS_NOT_INSTALLED;
        } catch (RuntimeException e) {
            // no or unreadable version code: installed, version unknown
            return ApplicationTaskInfo.INITIAL_STATUS_REINSTALL;
        }
    }

    /** Writes the APK into an installer session and commits it; the result arrives as a broadcast. */
    void install(final Context context, final ApplicationTaskInfo info, final File file) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(info.getPackageName());
        params.setSize(file.length());
        int sessionId = installer.createSession(params);
        String action = ACTION_INSTALL_RESULT + "." + info.getId();
        // Stays registered while the user is asked to confirm, since the final result arrives on
        // the same action; it unregisters itself only on a final status.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing status extra counts as STATUS_FAILURE.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    // Not a privileged installer: the user confirms, the final result follows.
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                    if (confirm != null) {
                        // The confirmation is started from the captured context, which need not be
                        // an activity, hence FLAG_ACTIVITY_NEW_TASK.
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirm);
                    }
                    return;
                }
                context.unregisterReceiver(this);
                onInstallResult(context, info, file, status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        };
        // Registered before the session is written and committed, so a quick result cannot arrive
        // with no receiver; not exported to other apps.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // The APK goes in as the session's single entry "base.apk", with its full length
            // declared as in setSize above.
            try (OutputStream out = session.openWrite("base.apk", 0, file.length());
                 InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // fsync makes the written bytes durable before commit hands the session to the
                // installer.
                session.fsync(out);
            }
            Intent result = new Intent(action).setPackage(context.getPackageName());
            // The task id as request code keeps each task's pending intent apart under
            // FLAG_UPDATE_CURRENT; FLAG_MUTABLE lets the installer add the status extras the
            // receiver reads.
            PendingIntent pending = PendingIntent.getBroadcast(context, info.getId(), result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pending.getIntentSender());
            Logger.d(TAG + "install of " + info.getPackageName() + " committed (session " + sessionId + ")");
        } catch (IOException | RuntimeException e) {
            // On failure before the commit returns, the receiver and session are released and the
            // exception goes back to onDownloadSucceeded, which reports it as a failed attempt.
            context.unregisterReceiver(receiver);
            installer.abandonSession(sessionId);
            throw e;
        }
    }

    void onInstallResult(Context context, ApplicationTaskInfo info, File file, int status, String message) {
        IgniteEngineController engine = engine();
        // Success deletes the APK and ends the job even when no engine is there to be told.
        if (status == PackageInstaller.STATUS_SUCCESS) {
            Logger.d(TAG + info.getPackageName() + " installed");
            FileUtil.safeDelete(file);
            if (engine != null) {
                engine.onAppInstallEnded(info, null);
            }
            jobDone();
            return;
        }
        // With maxInstallRetries 2, failures one and two give AppInstallException and a retry, and
        // the third (3 > 2) gives OutOfBudgetException. Without a retry policy the budget is 0, so
        // the first failure ends the app.
        int attempts = info.getInt(KEY_INSTALL_ATTEMPTS, 0) + 1;
        info.putInt(KEY_INSTALL_ATTEMPTS, attempts);
        DownloaderRetryPolicy policy = info.getRetryPolicy();
        int budget = policy != null ? policy.maxInstallRetries : 0;
        Exception failure = attempts > budget
                ? new OutOfBudgetException("Install of " + info.getPackageName() + " failed " + attempts + " times: " + message)
                : new AppInstallException("Install of " + info.getPackageName() + " failed: " + message, status);
        Logger.e(TAG + failure.getMessage());
        boolean retry = !(failure instanceof OutOfBudgetException);
        // a failed attempt that is retried has not ended the install (the task stays queued)
        if (engine != null && !retry) {
            engine.onAppInstallEnded(info, failure);
        }
        // The APK is kept for a retried attempt and deleted only once the app has given up.
        if (!retry) {
            FileUtil.safeDelete(file);
        }
        // jobDone(true) hands the task back to its retry logic; false ends it.
        jobDone(retry);
    }

    @Override
    public void onMaxRetriesReached(TaskInfo taskInfo) {
        // Called when the task's own retries are used up; only application tasks with an engine
        // present are reported, as the download's end with OutOfBudgetException.
        IgniteEngineController engine = engine();
        if (engine != null && taskInfo instanceof ApplicationTaskInfo) {
            engine.onAppDownloadEnded((ApplicationTaskInfo) taskInfo,
                    new OutOfBudgetException("No attempts left for task " + taskInfo.getId()));
        }
    }
}
