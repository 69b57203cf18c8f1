package com.welsavel.ignite.installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.welsavel.ignite.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installs APK files through Android's PackageInstaller and reports the result. The app's
 * installer helper extends it. In debug builds it also listens for the QA broadcasts
 * ({@link QAReceiver}).
 */
public class InstallerContentHelperImplBase {

    private static final String TAG = "[" + InstallerContentHelperImplBase.class.getSimpleName() + "] ";

    public static final String ACTION_INSTALL_RESULT = "com.welsavel.ignite.installer.action.INSTALL_RESULT";
    static final String EXTRA_PACKAGE_NAME = "com.welsavel.ignite.installer.extra.PACKAGE_NAME";

    /**
     * Result of an install.
     */
    public interface InstallCallback {
        void onInstallResult(String packageName, boolean success, int status, String message);
    }

    private static final Map<Integer, InstallCallback> pending = new ConcurrentHashMap<>();
    private static boolean resultReceiverRegistered;
    private static QAReceiver qaReceiver;

    /**
     * Writes the APK into a PackageInstaller session and commits it; the callback hears the
     * result. If the system needs the user to confirm, the confirmation is started and the
     * result follows it.
     * @return the session id
     */
    public int installPackage(Context context, File apkFile, String packageName, InstallCallback callback)
            throws IOException {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        registerResultReceiver(appContext);
        PackageInstaller installer = appContext.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        if (packageName != null) {
            params.setAppPackageName(packageName);
        }
        params.setSize(apkFile.length());
        int sessionId = installer.createSession(params);
        if (callback != null) {
            pending.put(sessionId, callback);
        }
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite("base.apk", 0, apkFile.length())) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            }
            Intent resultIntent = new Intent(ACTION_INSTALL_RESULT)
                    .setPackage(appContext.getPackageName())
                    .putExtra(EXTRA_PACKAGE_NAME, packageName);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, sessionId, resultIntent, flags);
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException | RuntimeException e) {
            pending.remove(sessionId);
            installer.abandonSession(sessionId);
            throw e;
        }
        Logger.d(TAG + "install of " + packageName + " committed in session " + sessionId);
        return sessionId;
    }

    private static synchronized void registerResultReceiver(Context context) {
        if (resultReceiverRegistered) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onInstallResult(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_RESULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        resultReceiverRegistered = true;
    }

    static void onInstallResult(Context context, Intent intent) {
        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        if (packageName == null) {
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        }
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
            return;
        }
        boolean success = status == PackageInstaller.STATUS_SUCCESS;
        Logger.d(TAG + "install of " + packageName + " in session " + sessionId + ": status " + status
                + (message == null ? "" : " (" + message + ")"));
        InstallCallback callback = pending.remove(sessionId);
        if (callback != null) {
            callback.onInstallResult(packageName, success, status, message);
        }
    }

    /**
     * Registers the QA receiver (debug builds only: the caller checks R.bool.DEBUG).
     */
    public static synchronized void registerQAReceivers(Context context) {
        if (qaReceiver != null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        qaReceiver = new QAReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : QAReceiver.ACTIONS) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(qaReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(qaReceiver, filter);
        }
        Logger.d(TAG + "QA receivers registered");
    }
}
