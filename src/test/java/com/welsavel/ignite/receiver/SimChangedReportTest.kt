package com.welsavel.ignite.receiver

import android.content.Context
import android.telephony.TelephonyManager
import com.google.gson.JsonParser
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.startEngineOnStandIn
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The start-up SIM check reports a changed SIM to the backend (SendSimReport). */
@RunWith(RobolectricTestRunner::class)
class SimChangedReportTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startEngineOnStandIn(context)
    }

    @After
    fun tearDown() {
        Ignite.release()
        server.stop()
    }

    @Test
    fun aSimOfAnotherCarrierIsReportedAndThenRecorded() {
        val preferences = Ignite.getDefaultController().preferences
        preferences.set(SimChangedTaskWorker.KEY_LAST_SIM_MCC_MNC, "310410")
        shadowOf(context.getSystemService(TelephonyManager::class.java)).apply {
            setSimState(TelephonyManager.SIM_STATE_READY)
            setSimOperator("310260")
        }

        val queue = TaskManager.getInstance(IgniteController.QUEUE_BROADCAST_TASKS)
        queue.post(TaskInfo(queue.uniqueId, SimChangedTaskWorker::class.java).apply {
            putBoolean(SimChangedTaskWorker.initTaskKey, true)
        })

        assertTrue(waitUntil(10_000) { preferences.getString(SimChangedTaskWorker.KEY_LAST_SIM_MCC_MNC) == "310260" })
        val report = JsonParser.parseString(server.reports().single()).asJsonObject
        assertEquals("sim", report.get("type").asString)
        val sims = report.getAsJsonObject("body").getAsJsonArray("Sims")
        assertEquals("310260", sims[0].asJsonObject.get("simOperator").asString)
    }
}
