/*
 * Stores a heartbeat interval and schedules the heartbeat with JobScheduler. The test then runs
 * HeartbeatJobService by hand and checks the prerequisites task it posts, and that a job is still
 * pending afterwards. Order matters: the job's delay comes from the interval stored first, and the
 * @Before step keeps the device offline.
 */
package com.welsavel.ignite.jobs.heartbeat

import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.task.TaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The heartbeat runs the prerequisites check after the interval the backend gave, then again. */
@RunWith(RobolectricTestRunner::class)
class HeartbeatJobTest {

    @get:Rule
    val host = AppHost()
    private val context: Context get() = host.app

    @Before
    fun goOffline() {
        // Offline: the posted check stays in its queue where the test can see it.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    @Test
    fun heartbeatIsScheduledAfterTheBackendIntervalAndPostsTheCheck() {
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        // 3600 is in seconds; the pending job's minimum latency below is the same interval in
        // milliseconds, 3600 × 1000 = 3,600,000.
        HeartbeatUtils.storeHeartbeatInfo(3600L)
        assertTrue(HeartbeatUtils.isValidHeartbeatInfoPresent())

        HeartbeatUtils.scheduleHeartbeat(context)

        val job = scheduler.getPendingJob(HeartbeatUtils.HEARTBEAT_JOB_ID)!!
        assertEquals(3600_000L, job.minLatencyMillis)
        assertTrue(HeartbeatUtils.isHeartbeatTimerCurrentlyRunning())
        // The trigger time is a wall-clock instant, so subtracting now gives the remaining delay;
        // up to 10 seconds below the full hour is allowed for the time spent since scheduling.
        assertTrue(HeartbeatUtils.getHeartbeatTriggerTime() - System.currentTimeMillis() in 3_590_000L..3_600_000L)

        // onStartJob is called directly with null parameters instead of waiting for the scheduler
        // to fire the job.
        Robolectric.setupService(HeartbeatJobService::class.java).onStartJob(null)

        // With no active network, the check stays queued and can be fetched by its fixed task id.
        val check = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS).getTask(HeartbeatJobService.PREREQUISITES_TASK_ID)
        assertEquals("heartbeat", check.attributes.triggerSource)
        // A pending job still exists after the run, so the heartbeat repeats.
        assertTrue(scheduler.getPendingJob(HeartbeatUtils.HEARTBEAT_JOB_ID) != null)

        // Cancelling also clears the running flag that scheduling set.
        HeartbeatUtils.cancelHeartbeat(context)
        assertFalse(HeartbeatUtils.isHeartbeatTimerCurrentlyRunning())
    }
}
