/*
 * Installs an APK through a PackageInstaller session and routes the result back to a callback for
 * each session. installPackage registers the result listeners for the application context, creates
 * a session, records the callback and package name in static maps keyed by session id, streams the
 * file in and commits with a PendingIntent that broadcasts ACTION_INSTALL_RESULT to this app.
 * Results come on two paths, the broadcast handled by onInstallResult and the session callback's
 * onFinished. Both end in deliver, which removes the map entries so the callback fires at most
 * once. registerQAReceivers separately hooks up the QA actions, once per process.
 */
package com.welsavel.ignite.installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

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

    /**
     * Static so a result reaching any instance finds the callback; concurrent because
     * installPackage and the main-thread result handlers can run on different threads.
     */
    private static final Map<Integer, InstallCallback> pending = new ConcurrentHashMap<>();
    /**
     * Package names by session id, used when a result carries none, as on the onFinished path.
     */
    private static final Map<Integer, String> pendingPackages = new ConcurrentHashMap<>();
    /** The application context the result listeners are registered on. */
    private static Context resultListenersContext;
    private static QAReceiver qaReceiver;

    /**
     * Writes the APK into a PackageInstaller session and commits it; the callback hears the
     * result. If the system needs the user to confirm, the confirmation is started and the
     * result follows it.
     * @return the session id
     */
    public int installPackage(Context context, File apkFile, String packageName, InstallCallback callback)
            throws IOException {
        // Using the application context keeps the identity check in registerResultReceiver stable,
        // so repeated calls do not register again.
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
        // Stored before the commit, so a result that arrives at once still finds its callback.
        if (callback != null) {
            pending.put(sessionId, callback);
        }
        if (packageName != null) {
            pendingPackages.put(sessionId, packageName);
        }
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite("base.apk", 0, apkFile.length())) {
                // Copies in 64 KiB chunks; fsync pushes the written bytes to storage before the
                // commit.
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            }
            // setPackage keeps the broadcast inside this app, matching the not-exported receiver;
            // the own extra carries the package name for results without the installer's one.
            Intent resultIntent = new Intent(ACTION_INSTALL_RESULT)
                    .setPackage(appContext.getPackageName())
                    .putExtra(EXTRA_PACKAGE_NAME, packageName);
            // From Android 12 a PendingIntent must state its mutability, and it must be mutable so
            // the installer can add the status extras.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // The session id as request code gives each session its own PendingIntent, so
            // FLAG_UPDATE_CURRENT cannot overwrite another install's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, sessionId, resultIntent, flags);
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException | RuntimeException e) {
            // Clears both maps and abandons the session, so no callback waits for a result that
            // will never come, then rethrows to the caller.
            pending.remove(sessionId);
            pendingPackages.remove(sessionId);
            installer.abandonSession(sessionId);
            throw e;
        }
        Logger.d(TAG + "install of " + packageName + " committed in session " + sessionId);
        return sessionId;
    }

    private static synchronized void registerResultReceiver(Context context) {
        // Registers once per context object; calls with the same application context return here.
        if (resultListenersContext == context) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onInstallResult(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_RESULT);
        // From Android 13 a runtime receiver must declare whether it is exported; this one only
        // needs the app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // The installer also tells the sessions' owner through its session callbacks.
        context.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
            }

            @Override
            public void onBadgingChanged(int sessionId) {
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                // onFinished carries no package name or message, so deliver falls back to the
                // stored name and the status is reduced to success or failure.
                deliver(sessionId, null, success,
                        success ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE, null);
            }
        }, new Handler(Looper.getMainLooper()));
        // Recorded only after both listeners are registered, so a throw on the way leaves the next
        // call to try again.
        resultListenersContext = context;
    }

    static void onInstallResult(Context context, Intent intent) {
        // Broadcasts without a status carry no installer result and are dropped.
        if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            return;
        }
        // Without a session id, -1 is looked up, which matches no pending callback unless a
        // session has that id.
        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        if (packageName == null) {
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        }
        // The user must confirm: the system's confirmation screen is started from a non-activity
        // context (hence NEW_TASK), and the callback stays pending for the broadcast that follows
        // the user's answer.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
            return;
        }
        deliver(sessionId, packageName, status == PackageInstaller.STATUS_SUCCESS, status, message);
    }

    /**
     * Tells the session's callback its result, once (the result comes both as a broadcast and
     * through the session callback).
     */
    static void deliver(int sessionId, String packageName, boolean success, int status, String message) {
        // Both entries are removed whatever happens, so the second path to arrive finds nothing.
        // For example, a broadcast with STATUS_SUCCESS delivers, and the later onFinished(true)
        // for that session returns here.
        String sessionPackage = pendingPackages.remove(sessionId);
        InstallCallback callback = pending.remove(sessionId);
        if (callback == null) {
            return;
        }
        // Prefers the name in the result, else the one given to installPackage; it is null if
        // neither had one.
        String name = packageName != null ? packageName : sessionPackage;
        Logger.d(TAG + "install of " + name + " in session " + sessionId + ": status " + status
                + (message == null ? "" : " (" + message + ")"));
        callback.onInstallResult(name, success, status, message);
    }

    /**
     * Registers the QA receiver (debug builds only: the caller checks R.bool.DEBUG).
     */
    public static synchronized void registerQAReceivers(Context context) {
        // Once per process: later calls return here even with another context.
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
            // Exported so QA broadcasts sent from outside the app, for instance through adb, reach
            // the receiver.
            appContext.registerReceiver(qaReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(qaReceiver, filter);
        }
        Logger.d(TAG + "QA receivers registered");
    }
}
