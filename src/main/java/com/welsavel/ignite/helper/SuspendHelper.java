package com.welsavel.ignite.helper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;

/**
 * The engine's "suspend" process (process name ending in ":suspend") runs only to keep the app
 * alive while it is suspended; the UI and the engine do not start in it. The startup usage
 * check keeps when and how often the app was started.
 */
public class SuspendHelper {

    public static final String SUSPEND_PROCESS_SUFFIX = ":suspend";
    static final String STORAGE_NAME = "SuspendHelper";
    static final String KEY_START_COUNT = "keyStartupCount";
    static final String KEY_LAST_START = "keyLastStartupTime";

    public boolean currentProcessIsIgniteSuspendProcess(Context context) {
        String name = currentProcessName(context);
        return name != null && name.endsWith(SUSPEND_PROCESS_SUFFIX);
    }

    /** Counts this start and stores its time (in the main process only). */
    public void doStartupUsageCheck(Context context) {
        if (currentProcessIsIgniteSuspendProcess(context)) {
            return;
        }
        IgniteStorage storage = new IgniteSecureStorage(context, STORAGE_NAME);
        int count = storage.getInt(KEY_START_COUNT, 0) + 1;
        long previous = storage.getLong(KEY_LAST_START, 0L);
        storage.set(KEY_START_COUNT, count);
        storage.set(KEY_LAST_START, System.currentTimeMillis());
        Logger.d("[SuspendHelper] start #" + count + ", previous start at " + previous);
    }

    static String currentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
