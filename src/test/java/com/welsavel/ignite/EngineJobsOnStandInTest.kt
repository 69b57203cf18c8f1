/*
 * Drives three engine jobs through their real triggers: a QA broadcast, a posted SSL-pin monitor
 * task and a SIM check on the broadcast queue. Each test then checks what reached the server, the
 * local event database or the stored settings. The jobs run on task queues off the test thread, so
 * every result is polled with waitUntil and a time limit. The AppHost rule provides the app
 * context and the server.
 */
package com.welsavel.ignite

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import com.ValnoMex.LogiaDeck.Database.DB
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.google.gson.JsonParser
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.installer.InstallerContentHelperImplBase
import com.welsavel.ignite.installer.QAReceiver
import com.welsavel.ignite.receiver.SimChangedTaskWorker
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Engine jobs that talk to the backend, run against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class EngineJobsOnStandInTest {

    @get:Rule
    val host = AppHost()
    private val context: Context get() = host.app
    private val server get() = host.server

    /** QA's fake first boot runs the first-boot flow: prerequisites check, then GetApps for the app list. */
    @Test
    fun qaFakeFirstBootChecksPrerequisitesThenGetsTheAppList() {
        // The QA receivers must be registered before the broadcast is sent, or it reaches nothing.
        InstallerContentHelperImplBase.registerQAReceivers(context)
        // Set before the broadcast so the flag is in force when the flow runs.
        Ignite.getDefaultController().igniteConfig.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply { legacyGetAppsDebugEnabled = true })

        context.sendBroadcast(Intent(QAReceiver.ACTION_FAKE_FIRST_BOOT))
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(waitUntil(10_000) { server.received("/Validate").any { it.body.contains("app_list") } })
        assertTrue(waitUntil(10_000) { server.received("/GetApps").any { it.body.contains("\"DeviceState\":\"app_list\"") } })
        // The GetApps reply ends up as apps to download in the controller's database.
        assertTrue(waitUntil(5_000) { Ignite.getDefaultController().dbHelper.appsToDownload.isNotEmpty() })
        // with legacy GetApps debugging on, the request and its processing are reported
        assertTrue(waitUntil(10_000) { server.uevents().any { it.contains("LegacyGetAppsProcessed") } })
        // Checked without waiting, on the basis that the request report is already in by the time
        // the processed report awaited above has arrived.
        assertTrue(server.uevents().any { it.contains("LegacyGetAppsRequestSent") })
    }

    /** Pins that expire soon are refreshed from the backend, and the refresh is reported. */
    @Test
    fun pinsExpiringSoonAreFetchedAgainAndTheRefreshIsReported() {
        // Stores the served pin with an expiry 24 * 3,600,000 ms = 86,400,000 ms, one day, from
        // now, so it counts as expiring soon.
        IgniteCommons.getInstance().storage.set(StubServer.certificatePin(), System.currentTimeMillis() + 24 * 3600_000L)
        val igniteTasks = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS)

        igniteTasks.post(TaskInfo.createSSLExpirationMonitorTaskInfo())

        assertTrue(waitUntil(10_000) { DB.getEvents().any { it.EventCode == 671 } })
        // Among codes 670 to 672, exactly 670 then 671 must appear, which rules out a 672 and any
        // repeat.
        assertEquals(listOf(670, 671), DB.getEvents().map { it.EventCode }.filter { it in 670..672 })
        assertTrue(server.received("/GetCertKeys").isNotEmpty())
        assertTrue(Ignite.getDefaultController().userConfig.sslPins.contains(StubServer.certificatePin()))
        // The run leaves a task with id 900010 in the queue.
        assertTrue(igniteTasks.isEnqueued(900010))
    }

    /** The start-up SIM check reports a SIM of another carrier to the backend (SendSimReport), then records it. */
    @Test
    fun aSimOfAnotherCarrierIsReportedAndThenRecorded() {
        val preferences = Ignite.getDefaultController().preferences
        // The last recorded SIM code differs from the one the shadow SIM reports below, and that
        // difference is what the check reports.
        preferences.set(SimChangedTaskWorker.KEY_LAST_SIM_MCC_MNC, "310410")
        shadowOf(context.getSystemService(TelephonyManager::class.java)).apply {
            setSimState(TelephonyManager.SIM_STATE_READY)
            setSimOperator("310260")
        }

        val queue = TaskManager.getInstance(IgniteController.QUEUE_BROADCAST_TASKS)
        queue.post(TaskInfo(queue.uniqueId, SimChangedTaskWorker::class.java).apply {
            putBoolean(SimChangedTaskWorker.initTaskKey, true)
        })

        // The record is awaited first; single() below then also requires that exactly one report
        // was sent.
        assertTrue(waitUntil(10_000) { preferences.getString(SimChangedTaskWorker.KEY_LAST_SIM_MCC_MNC) == "310260" })
        val report = JsonParser.parseString(server.reports().single()).asJsonObject
        assertEquals("sim", report.get("type").asString)
        assertEquals("310260", report.getAsJsonObject("body").getAsJsonArray("Sims")[0].asJsonObject.get("simOperator").asString)
    }
}
