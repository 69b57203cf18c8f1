/*
 * Posts RecordingWorker tasks on several TaskManager queues and watches RecordingWorker.runs,
 * whose entries read "<name>@<queue label>", to see which constraint holds a task back and what
 * releases it. The scenarios run in one test and depend on order: network type first, then a
 * running install on the application-manager queue, then the SSL pin state. setUp clears the
 * worker records and starts on mobile data, so the Wi-Fi constraint is unmet at first.
 */
package com.welsavel.ignite.task

import android.content.Context
import android.net.ConnectivityManager
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.helper.SSLExpirationHelper
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.setActiveNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.net.ssl.SSLPeerUnverifiedException

/** The engine's queues hold tasks back by network type, running installs and invalid SSL pins. */
@RunWith(RobolectricTestRunner::class)
class TaskConstraintJobTest {

    @get:Rule
    val host = AppHost()
    private val context: Context get() = host.app
    private val connectivity get() = context.getSystemService(ConnectivityManager::class.java)!!
    private val controller get() = host.controller

    @Before
    fun setUp() {
        RecordingWorker.clear()
        LongWorker.started.clear()
        setNetwork(ConnectivityManager.TYPE_MOBILE)
    }

    private fun setNetwork(type: Int) = setActiveNetwork(context, type)

    /**
     * Task ids are chosen by hand, and each post uses a different one.
     */
    private fun task(id: Int, name: String) = TaskInfo(id, RecordingWorker::class.java).apply { putString("name", name) }

    @Test
    fun wifiOnlyTaskWaitsForWifiAndBackgroundTaskWaitsForInstallsAndValidPins() {
        val igniteTasks = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS)
        // Allowed connection types are limited to NETWORK_WIFI, so on mobile data task 61 stays
        // constrained while task 62 runs.
        igniteTasks.post(task(61, "wifi-only").apply {
            putInt(ReachabilityTaskConstraint.KEY_ALLOWED_CONNECTION_TYPES, ReachabilityManager.NETWORK_WIFI)
        })
        igniteTasks.post(task(62, "any-network"))
        assertTrue(waitUntil { RecordingWorker.runs.size == 1 })
        assertEquals("any-network@TaskManager-igniteTasks", RecordingWorker.runs[0])
        assertTrue(igniteTasks.isConstrained(61))

        setNetwork(ConnectivityManager.TYPE_WIFI)
        // The registered network callbacks are called by hand with the new network; this releases
        // the Wi-Fi task.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        assertTrue(waitUntil { RecordingWorker.runs.size == 2 })

        // A running install holds the backgrounded queue until the engine reports it ended.
        val installs = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS)
        installs.post(TaskInfo(63, LongWorker::class.java))
        assertTrue(waitUntil { LongWorker.started.size == 1 })
        val background = TaskManager.getInstance(IgniteController.QUEUE_BACKGROUNDED_TASKS)
        background.post(task(64, "after-install"))
        // A fixed 300 ms pause gives the backgrounded queue time to run; the unchanged count then
        // shows the task was held.
        Thread.sleep(300)
        assertEquals(2, RecordingWorker.runs.size)
        // Both steps come before the release: the long task finishes, and the controller is told
        // the install has ended.
        LongWorker.started[0].jobDone()
        controller.igniteEngineController.onAppInstallEnded(null, null)
        assertTrue(waitUntil { RecordingWorker.runs.size == 3 })

        // No valid SSL pins: backgrounded work waits until the pins recover.
        controller.userConfig.setNoValidPinsSSLVersion(1)
        // Pins version 1 together with an SSL failure leaves no valid pins.
        SSLExpirationHelper.getInstance().notifySSLFailure(SSLPeerUnverifiedException("pins expired"))
        background.post(task(65, "after-pins"))
        Thread.sleep(300)
        assertTrue(background.isConstrained(65))
        controller.userConfig.setNoValidPinsSSLVersion(0)
        // Resetting the version and notifying recovery releases task 65 on the backgrounded queue,
        // as the fourth run's label shows.
        SSLExpirationHelper.getInstance().notifySSLRecovery()
        assertTrue(waitUntil { RecordingWorker.runs.size == 4 })
        assertEquals("after-pins@TaskManager-igniteBackgroundedTasks", RecordingWorker.runs[3])
    }
}
