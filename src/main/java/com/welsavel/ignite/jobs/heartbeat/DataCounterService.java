/*
 * Keeps running byte totals for this app's uid in a private SharedPreferences store. count reads
 * the uid's current TrafficStats counters, subtracts the readings saved last time, adds the
 * difference to the totals and saves the new readings. The persisted hourly job calls count from
 * onStartJob. scheduleDataCounterService can also take one count at once, and
 * cancelDataCounterService removes the job by its fixed id. The two total keys are public, while
 * the last-reading keys are package-visible.
 */
package com.welsavel.ignite.jobs.heartbeat;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;

import com.welsavel.ignite.logger.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Counts the data Ignite uses: a periodic job adds the bytes Ignite's uid received and sent
 * since the last count to running totals.
 */
public class DataCounterService extends JobService {

    private static final String TAG = "[DataCounterService] ";
    public static final int DATA_COUNTER_JOB_ID = 910002;
    static final String STORE = "ignite_data_counter";
    public static final String KEY_RX_BYTES = "keyDataCounterRxBytes";
    public static final String KEY_TX_BYTES = "keyDataCounterTxBytes";
    static final String KEY_LAST_RX = "keyDataCounterLastRx";
    static final String KEY_LAST_TX = "keyDataCounterLastTx";

    /**
     * Schedules the periodic count; with {@code countNow} a count is also taken at once.
     */
    public static void scheduleDataCounterService(Context context, boolean countNow) {
        // Scheduling again with the same job id replaces the earlier job, so repeated calls do not
        // stack periodic counts.
        JobInfo job = new JobInfo.Builder(DATA_COUNTER_JOB_ID, new ComponentName(context, DataCounterService.class))
                .setPeriodic(TimeUnit.HOURS.toMillis(1))
                .setPersisted(true)
                .build();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // When there is no scheduler or scheduling fails, the method returns early, so no
        // immediate count is taken even with countNow.
        if (scheduler == null || scheduler.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            Logger.e(TAG + "could not be scheduled");
            return;
        }
        if (countNow) {
            count(context);
        }
    }

    public static void cancelDataCounterService(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(DATA_COUNTER_JOB_ID);
        }
    }

    /**
     * Adds the traffic since the last count to the totals. Counters that went back (a reboot
     * resets them) count from zero.
     */
    static void count(Context context) {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        // If the platform cannot report per-uid traffic, nothing is written, and the saved
        // readings stay as they were for the next run.
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return;
        }
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        long lastRx = store.getLong(KEY_LAST_RX, 0L);
        long lastTx = store.getLong(KEY_LAST_TX, 0L);
        // Example: lastRx 5000 and rx 8000 adds 3000. After a reboot, rx 1200 is below 5000, so
        // 1200 is added as if the counter had restarted at zero. On the first run lastRx is 0, so
        // the whole counter is added.
        long addRx = rx >= lastRx ? rx - lastRx : rx;
        long addTx = tx >= lastTx ? tx - lastTx : tx;
        // The totals and the new readings go into one editor, so they are committed together.
        // apply writes to disk asynchronously.
        store.edit()
                .putLong(KEY_RX_BYTES, store.getLong(KEY_RX_BYTES, 0L) + addRx)
                .putLong(KEY_TX_BYTES, store.getLong(KEY_TX_BYTES, 0L) + addTx)
                .putLong(KEY_LAST_RX, rx)
                .putLong(KEY_LAST_TX, tx)
                .apply();
        Logger.d(TAG + "+" + addRx + " rx, +" + addTx + " tx bytes");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The count runs synchronously in onStartJob, which is called on the main thread.
        count(getApplicationContext());
        // Returning false tells the scheduler the work is already finished, so jobFinished is
        // never called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing is still running when a stop arrives, so no retry of this run is requested.
        return false;
    }
}
