package com.welsavel.ignite.helper;

import android.app.Activity;
import android.os.Bundle;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.config.UserConfig;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.logger.Logger;

/**
 * Hibernation: on the backend's (or the AER flow's) request the engine sleeps for a while. The
 * wake-up time is kept in the UserConfig; until then the engine service is not started.
 */
public class HibernationHelper {

    private static final String TAG = "[HibernationHelper] ";

    private static volatile HibernationHelper instance;

    public HibernationHelper() {
        instance = this;
    }

    /** The helper created last, or null before any was created. */
    public static HibernationHelper getInstance() {
        return instance;
    }

    /** True while the stored wake-up time lies in the future. */
    public boolean shouldIgniteBeHibernated(UserConfig userConfig) {
        if (userConfig == null) {
            return false;
        }
        long wakeupTime = userConfig.getDeviceHibernateWakeupTime();
        boolean hibernated = wakeupTime > System.currentTimeMillis();
        Logger.d(TAG + "shouldIgniteBeHibernated: wakeupTime=" + wakeupTime + " -> " + hibernated);
        return hibernated;
    }

    /**
     * Applies a hibernation answer: with shouldHibernate and a positive duration (seconds) the
     * wake-up time is stored and the engine schedules its next run at it and stops; otherwise a
     * stored hibernation is cleared.
     */
    public void checkServerResponse(boolean shouldHibernate, long durationSeconds, int resultCode) {
        if (!Ignite.isInitialized()) {
            Logger.e(TAG + "checkServerResponse: engine not started");
            return;
        }
        IgniteController controller = Ignite.getDefaultController();
        UserConfig userConfig = controller.getUserConfig();
        if (shouldHibernate && durationSeconds > 0) {
            long delayMillis = durationSeconds * 1000L;
            userConfig.setDeviceHibernateWakeupTime(System.currentTimeMillis() + delayMillis);
            Logger.d(TAG + "hibernating for " + durationSeconds + " s (result code " + resultCode + ")");
            controller.scheduleNextAndSuicide(delayMillis, resultCode);
        } else if (userConfig.getDeviceHibernateWakeupTime() != 0L) {
            Logger.d(TAG + "hibernation cleared (result code " + resultCode + ")");
            userConfig.setDeviceHibernateWakeupTime(0L);
        }
    }

    /** Closes the app's task: started when the app must leave the screen for hibernation. */
    public static class ExitActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            finishAndRemoveTask();
        }
    }
}
