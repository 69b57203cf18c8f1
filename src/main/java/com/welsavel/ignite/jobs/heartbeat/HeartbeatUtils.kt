package com.welsavel.ignite.jobs.heartbeat

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The heartbeat: the backend says after how many seconds Ignite must check in again (the
 * "ReturnAfter" of the version check); a job then runs the check at that time.
 */
object HeartbeatUtils {

    private const val TAG = "[HeartbeatUtils]"
    const val HEARTBEAT_JOB_ID = 910001
    private const val STORE = "ignite_heartbeat"
    private const val KEY_INTERVAL_SECONDS = "keyHeartbeatIntervalSeconds"
    private const val KEY_STORED_AT = "keyHeartbeatStoredAt"
    private const val KEY_TRIGGER_TIME = "keyHeartbeatTriggerTime"

    private var appContext: Context? = null

    /**
     * The heartbeat store of the given context, else of the engine's context, else of the context
     * last used.
     */
    private fun store(context: Context? = null): SharedPreferences? {
        val resolved = context ?: (if (Ignite.isInitialized()) Ignite.getDefaultController().context else null)
        resolved?.let { appContext = it.applicationContext ?: it }
        return appContext?.getSharedPreferences(STORE, Context.MODE_PRIVATE)
    }

    /**
     * Keeps the interval the backend gave, in seconds.
     */
    fun storeHeartbeatInfo(returnAfterSeconds: Long) {
        val prefs = store() ?: return
        prefs.edit()
            .putLong(KEY_INTERVAL_SECONDS, returnAfterSeconds)
            .putLong(KEY_STORED_AT, System.currentTimeMillis())
            .apply()
        Logger.d("$TAG heartbeat interval $returnAfterSeconds s")
    }

    fun isValidHeartbeatInfoPresent(): Boolean =
        (store()?.getLong(KEY_INTERVAL_SECONDS, 0L) ?: 0L) > 0L

    /**
     * @return when the scheduled heartbeat runs (ms since the epoch), 0 if none is scheduled
     */
    fun getHeartbeatTriggerTime(): Long = store()?.getLong(KEY_TRIGGER_TIME, 0L) ?: 0L

    fun isHeartbeatTimerCurrentlyRunning(): Boolean {
        store()
        val context = appContext ?: return false
        val scheduler = context.getSystemService(JobScheduler::class.java) ?: return false
        return scheduler.getPendingJob(HEARTBEAT_JOB_ID) != null && getHeartbeatTriggerTime() > System.currentTimeMillis()
    }

    /**
     * @return the moment [seconds] from now as an ISO-8601 UTC date
     */
    fun intervalToIsoDate(seconds: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)))
    }

    fun scheduleHeartbeat(context: Context) {
        val interval = store(context)?.getLong(KEY_INTERVAL_SECONDS, 0L) ?: 0L
        if (interval <= 0L) {
            Logger.d("$TAG no heartbeat interval, nothing scheduled")
            return
        }
        scheduleHeartbeatAfterSec(context, interval)
    }

    fun scheduleHeartbeatAfterSec(context: Context, seconds: Long) {
        val prefs = store(context) ?: return
        val delay = TimeUnit.SECONDS.toMillis(seconds.coerceAtLeast(0L))
        val job = JobInfo.Builder(HEARTBEAT_JOB_ID, ComponentName(context, HeartbeatJobService::class.java))
            .setMinimumLatency(delay)
            .setOverrideDeadline(delay + TimeUnit.HOURS.toMillis(1))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .build()
        val scheduler = context.getSystemService(JobScheduler::class.java)
        if (scheduler == null || scheduler.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            Logger.e("$TAG heartbeat could not be scheduled")
            return
        }
        prefs.edit().putLong(KEY_TRIGGER_TIME, System.currentTimeMillis() + delay).apply()
        Logger.d("$TAG heartbeat at ${intervalToIsoDate(seconds)}")
    }

    fun cancelHeartbeat(context: Context) {
        context.getSystemService(JobScheduler::class.java)?.cancel(HEARTBEAT_JOB_ID)
        store(context)?.edit()?.remove(KEY_TRIGGER_TIME)?.apply()
        Logger.d("$TAG heartbeat cancelled")
    }
}
