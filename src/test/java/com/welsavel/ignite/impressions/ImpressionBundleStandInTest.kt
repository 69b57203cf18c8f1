/*
 * Calls ImpressionHelper.sendImpressions with two impression URLs pointed at the AppHost rule's
 * local server, then checks the AddImpressions request body and the UEvent that reports the
 * bundle.
 */
package com.welsavel.ignite.impressions

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.awaitUEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An impression bundle goes through the engine's task queue to the backend's AddImpressions and is
 * reported as sent.
 */
@RunWith(RobolectricTestRunner::class)
class ImpressionBundleStandInTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private val controller get() = host.controller

    @Test
    fun bundleIsPostedAndReportedAsSent() {
        // Both URLs point at the same local server and differ only in appId, so the order of the
        // ImpressionUrls array can be checked exactly.
        val urls = listOf(server.baseUrl() + "/impression?appId=101", server.baseUrl() + "/impression?appId=102")

        ImpressionHelper.sendImpressions(urls, "app_list", "session-42")

        // The test idles until the server has recorded at least one AddImpressions request; only
        // then is it safe to read element 0 below.
        idleUntil("AddImpressions") { server.received("/AddImpressions").isNotEmpty() }
        val body = JsonParser.parseString(server.received("/AddImpressions")[0].body).asJsonObject
        assertEquals(urls, body.getAsJsonArray("ImpressionUrls").map { it.asString })
        // The success UEvent must carry the session id and trigger source that were passed to
        // sendImpressions.
        val sent = awaitUEvent(server, "ImpressionBundleSentSuccessfully")
        assertEquals("session-42", sent.get("sessionId").asString)
        assertEquals("app_list", sent.get("triggerSource").asString)
    }
}
