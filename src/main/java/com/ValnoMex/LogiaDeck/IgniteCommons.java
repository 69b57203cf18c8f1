package com.ValnoMex.LogiaDeck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;
import androidx.core.app.JobIntentService;

import com.ValnoMex.LogiaDeck.Database.DB;
import com.ValnoMex.LogiaDeck.Services.AppReminderService;
import com.ValnoMex.LogiaDeck.Services.ConnectivityIntentService;
import com.ValnoMex.LogiaDeck.Services.ReporterService;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.LegacyGetAppsSiteInfo;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;
import com.welsavel.ignite.util.PendingIntentUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide commons of the legacy core: the application context, its storage, and the starters
 * of the legacy services. init must run once (at application start) before getInstance is used.
 */
public class IgniteCommons {
    public static final String TAG = "[IgniteCommons] ";

    public static final int PACKAGE_INSTALLED = 600;
    public static final int PACKAGE_NOT_INSTALLED = 601;

    /**
     * Delay before a failed report is tried again.
     */
    public static final long REPORTER_RETRY_DELAY_MS = 15 * 60 * 1000L;

    /**
     * JobIntentService job id of ConnectivityIntentService (AppReminderService uses 2000).
     */
    public static final int CONNECTIVITY_JOB_ID = 2001;

    static final String KEY_CAMPAIGN_PACKAGE_LISTING = "keyCampaignPackageListing";
    static final String KEY_LISTENING_PACKAGES_TIMESTAMP = "keyListeningPackagesTimestamp";
    static final String KEY_LEGACY_SITE_INFO = "keyLegacyGetAppsSiteInfo";

    private static IgniteCommons instance;

    private final Context context;
    private final IgniteStorage storage;
    /**
     * Last download/install progress per app id, as reported through displayAppsProgress.
     */
    private final Map<Integer, Integer> appProgress = new ConcurrentHashMap<>();

    private IgniteCommons(Context context) {
        this.context = context;
        this.storage = new IgniteSecureStorage(context);
    }

    /**
     * Creates the instance on first call; later calls return it unchanged.
     */
    public static synchronized IgniteCommons init(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new IgniteCommons(appContext != null ? appContext : context);
            instance.listenToConnectivity();
        }
        return instance;
    }

    /**
     * Forgets the instance, as the end of the process would.
     */
    @VisibleForTesting
    public static synchronized void release() {
        instance = null;
    }

    public static synchronized IgniteCommons getInstance() {
        if (instance == null) {
            throw new IllegalStateException("IgniteCommons.init(Context) has not run");
        }
        return instance;
    }

    /**
     * Directory where the thin download manager stores its files; created when missing.
     */
    public static String getIgniteStorageDirectory() {
        File dir = new File(getInstance().getContext().getFilesDir(), "downloads");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.e(TAG + "getIgniteStorageDirectory: cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when the file's SHA-256 equals sha2 (hex, case ignored).
     */
    public static boolean isDownloadAuthentic(String filePath, String sha2) {
        if (filePath == null || sha2 == null || sha2.isEmpty()) {
            return false;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            boolean authentic = hex.toString().equalsIgnoreCase(sha2.trim());
            Logger.d(TAG + "isDownloadAuthentic " + filePath + ": " + authentic);
            return authentic;
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e(TAG + "isDownloadAuthentic: cannot hash " + filePath, e);
            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    public IgniteStorage getStorage() {
        return storage;
    }

    /**
     * PACKAGE_INSTALLED (600) when the package is on the device, PACKAGE_NOT_INSTALLED otherwise.
     */
    public int isPackageInstalled(String packageName) {
        if (packageName == null) {
            return PACKAGE_NOT_INSTALLED;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return PACKAGE_INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PACKAGE_NOT_INSTALLED;
        }
    }

    /**
     * Package name to campaign JSON of the transfer campaigns being listened for; null when none
     * was saved.
     */
    public Map<String, String> getCampaignPackageListing() {
        String json = storage.getString(KEY_CAMPAIGN_PACKAGE_LISTING, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * Saves the listing. The first non-empty listing also starts the listening period.
     */
    public boolean saveCampaignPackageListing(Map<String, String> listing) {
        if (listing != null && !listing.isEmpty() && getListeningPackagesTimestamp() < 0) {
            storage.set(KEY_LISTENING_PACKAGES_TIMESTAMP, System.currentTimeMillis());
        }
        return storage.set(KEY_CAMPAIGN_PACKAGE_LISTING, new Gson().toJson(listing));
    }

    /**
     * When listening for the campaign packages started, in epoch ms; negative when it never did.
     */
    public long getListeningPackagesTimestamp() {
        return storage.getLong(KEY_LISTENING_PACKAGES_TIMESTAMP, -1L);
    }

    public LegacyGetAppsSiteInfo getLegacySiteInfo() {
        return LegacyGetAppsSiteInfo.fromString(storage.getString(KEY_LEGACY_SITE_INFO, ""));
    }

    public void setLegacySiteInfo(LegacyGetAppsSiteInfo siteInfo) {
        storage.set(KEY_LEGACY_SITE_INFO, siteInfo.toString());
    }

    /**
     * Records the progress of an app's download (mode 1) or installation.
     */
    public void displayAppsProgress(int appId, int percent, int mode) {
        Logger.d(TAG + "displayAppsProgress id=" + appId + " " + percent + "% mode=" + mode);
        appProgress.put(appId, percent);
    }

    /**
     * Last progress recorded for the package's app, -1 (not downloading) when none.
     */
    public int getPackageDownloadInstallProgress(String packageName) {
        int id = DB.getIdForPackageName(packageName);
        Integer progress = id < 0 ? null : appProgress.get(id);
        return progress == null ? -1 : progress;
    }

    /**
     * First run of the reminder service: schedules the initial reminders of unopened apps.
     */
    public void startAppReminderService() {
        AppReminderService.enqueueWork(context, new Intent(context, AppReminderService.class));
    }

    public void startReporterService(int reportType) {
        try {
            context.startService(reporterIntent(reportType));
        } catch (IllegalStateException e) {
            // Background start not allowed (API 26+): the next connectivity change tries again.
            Logger.e(TAG + "startReporterService: not allowed now", e);
        }
    }

    private Intent reporterIntent(int reportType) {
        Intent intent = new Intent(context, ReporterService.class);
        intent.setAction(ReporterService.ACTION_WAKE_UP_THE_REPORTER_SERVICE);
        intent.putExtra(ReporterService.REPORT_TYPE, reportType);
        intent.putExtra("keyAttributesGson", new Gson().toJson(Ignite.getDefaultController().getDefaultAttributes()));
        return intent;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Stops the reporter; with reschedule an alarm starts it again after REPORTER_RETRY_DELAY_MS.
     */
    public void stopAndScheduleService(boolean reschedule, int reportType) {
        context.stopService(new Intent(context, ReporterService.class));
        if (reschedule) {
            PendingIntent pending = PendingIntent.getService(context, ReporterService.REPORT_TYPE_EVENTS, reporterIntent(reportType),
                    PendingIntentUtils.INSTANCE.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + REPORTER_RETRY_DELAY_MS, pending);
            Logger.d(TAG + "stopAndScheduleService: reporter rescheduled");
        }
    }

    /**
     * Every gain or loss of the default network is handed to ConnectivityIntentService.
     */
    private void listenToConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onConnectivityChanged();
            }

            @Override
            public void onLost(Network network) {
                onConnectivityChanged();
            }
        });
    }

    void onConnectivityChanged() {
        JobIntentService.enqueueWork(context, ConnectivityIntentService.class, CONNECTIVITY_JOB_ID, new Intent());
    }

    /**
     * Registers on the application context; callers unregister on the same context. Download
     * completions come from the system's download manager too, so the receiver is exported.
     */
    public void RegisterReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
