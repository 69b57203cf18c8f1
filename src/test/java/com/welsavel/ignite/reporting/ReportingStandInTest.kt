/*
 * Each test triggers one reporting path and then uses awaitUEvent to fetch the matching UEvent
 * JSON the AppHost server received, checking its fields. The last test changes the ignite
 * configuration at runtime through useConfig. It first sends a batch to an endpoint the server
 * refuses and then restores the normal endpoint. This shows that the held event is sent along with
 * the next report.
 */
package com.welsavel.ignite.reporting

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.bl.agent.ReportAgentImpl
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.helper.LegacyGetAppsDebugEventReporterImpl
import com.welsavel.ignite.model.Attributes
import com.welsavel.igniteui.reporting.source.PackageTransferSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.awaitUEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * UEvents reported by the UI, the service layer and the legacy GetApps debug reporter reach the
 * backend's UEvent endpoint (the stand-in), and a batch the backend refuses is kept for the next
 * send.
 */
@RunWith(RobolectricTestRunner::class)
class ReportingStandInTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private val controller get() = host.controller


    @Test
    fun uiEventWithItsSourceReachesTheBackend() {
        val attributes = Attributes().apply {
            sessionId = "session-7"
            processId = "process-7"
            triggerSource = "fota"
        }
        val event = ReportingEvent.FotaStartEvent(attributes)
        // processId is changed after the event is built; the assertion below expects the original
        // value, so the event keeps what it had at construction.
        attributes.processId = "changed-after-the-event-was-built"

        // PackageTransferSource supplies the source object whose lifecycle, experience and
        // mechanism values appear in the JSON.
        ReportingUtils.getReportingFacade().report(reportingEvent = event, source = PackageTransferSource())

        val sent = awaitUEvent(server, "FotaStart")
        assertEquals(1701, sent.get("eventCode").asInt)
        assertEquals("session-7", sent.get("sessionId").asString)
        assertEquals("process-7", sent.get("processId").asString)
        val source = sent.getAsJsonObject("source")
        assertEquals("OOB", source.get("lifecycle").asString)
        assertEquals("Dynamic", source.get("experience").asString)
        assertEquals("afterwizard", source.get("mechanism").asString)
    }

    @Test
    fun serviceLayerEventOfAClientSdkReachesTheBackend() {
        // runBlocking runs the send to completion on the test thread before the UEvent is awaited.
        runBlocking {
            ReportAgentImpl(controller.context).send(ServiceApiReportEvent.SDKReportEvent.ConnectedEvent("com.partner.app", "2.1.0"))
        }

        val sent = awaitUEvent(server, "ServiceApiClientConnected")
        assertEquals(2000, sent.get("eventCode").asInt)
        val metadata = sent.getAsJsonObject("metadata")
        assertEquals("com.partner.app", metadata.get("callingPackageName").asString)
        assertEquals("2.1.0", metadata.get("sdkVersion").asString)
        // The test does not supply an audience; the reported metadata carries "production".
        assertEquals("production", metadata.get("audience").asString)
    }

    @Test
    fun legacyGetAppsProcessedIsReportedWithTheReturnedApps() {
        val response = ServerResponse().apply {
            FlowType = 3
            Applications = arrayOf(
                ServerResponse.AppData().apply { APKPackageName = "com.example.weatherly"; siteId = "site-1" },
                ServerResponse.AppData().apply { APKPackageName = "com.example.quicknotes" },
            )
        }

        // The attributes carry only a session id; the other reported values come from the
        // response.
        LegacyGetAppsDebugEventReporterImpl().reportGetAppsProcessed(controller.context, response, Attributes().apply { sessionId = "s-1" })

        val sent = awaitUEvent(server, "LegacyGetAppsProcessed")
        assertEquals("app_list", sent.get("deviceState").asString)
        val metadata = sent.getAsJsonObject("metadata")
        // slotsReturned is the number of Applications, 2 here, sent as a string; siteId comes from
        // the one entry that has it.
        assertEquals("2", metadata.get("slotsReturned").asString)
        assertEquals("site-1", metadata.get("siteId").asString)
        assertEquals(listOf("com.example.weatherly", "com.example.quicknotes"), metadata.getAsJsonArray("packageNames").map { it.asString })
    }

    @Test
    fun refusedEventsStayQueuedAndGoWithTheNextReport() {
        // Replacing "/uevents" in the config JSON redirects reports to an endpoint the server
        // refuses.
        useConfig(server.igniteConfigJson().replace("/uevents", "/refused-uevents"))
        val facade = ReportingUtils.getReportingFacade()
        // A baseline is taken rather than assuming zero, because the facade may already hold
        // events.
        val before = facade.pendingCount()

        facade.report(ReportingEvent.IgniteShutdownEvent())
        idleUntil("the refused attempt") { server.received("/refused-uevents").isNotEmpty() }
        // The refused event stays counted as pending.
        assertTrue(facade.pendingCount() > before)

        useConfig(server.igniteConfigJson())
        // After the config is restored, this report sends the held shutdown event along with the
        // new one, and the queue then drains to zero.
        facade.report(ReportingEvent.NotificationDisabledEvent())

        awaitUEvent(server, "IgniteShutdown")
        awaitUEvent(server, "NotificationDisabled")
        idleUntil("an empty queue") { facade.pendingCount() == 0 }
    }

    /**
     * Writes the config JSON into userConfig and reloads the ignite configuration, so the next
     * report uses the new endpoints.
     */
    private fun useConfig(json: String) {
        controller.userConfig.igniteConfigJsonString = json
        controller.igniteConfigManager.reloadIgniteConfig(controller.context, controller.userConfig)
    }
}
