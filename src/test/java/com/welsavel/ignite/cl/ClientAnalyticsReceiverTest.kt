/*
 * Sends the client SDK's analytics broadcast to the app itself and checks, through the UEvents the
 * AppHost server recorded, which of them the receiver forwards. AppHost is a JUnit rule, and
 * server and app are read through getters, so each access gets the host that rule set up for the
 * current test.
 */
package com.welsavel.ignite.cl

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.AppHost
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The client SDK's analytics broadcast reaches the manifest's ClientReceiver and goes out as a
 * service-API UEvent; codes the engine does not report are dropped.
 */
@RunWith(RobolectricTestRunner::class)
class ClientAnalyticsReceiverTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private val app get() = host.app

    /**
     * setPackage keeps the broadcast inside the app, so only its own manifest receivers get it;
     * the event JSON travels as a string extra.
     */
    private fun sendAnalytics(json: String) = app.sendBroadcast(
        Intent("com.dt.ignite.service.action.ANALYTICS_EVENT")
            .setPackage(app.packageName)
            .putExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT", json)
    )

    @Test
    fun sdkEventsBecomeServiceApiUEvents() {
        sendAnalytics("""{"code":110006,"packageName":"com.example.partner","versionName":"2.3.0"}""")
        sendAnalytics("""{"code":110004,"packageName":"com.example.partner","versionName":"2.3.0","errorReason":"bad secret"}""")
        idleUntil("the auth-failed UEvent") { server.uevents().any { it.contains("ServiceApiClientAuthFailed") } }
        val events = server.uevents().filter { it.contains("ServiceApiClient") }
        // Waiting for the auth-failed event and then counting one ServiceApiClient event shows
        // that the first broadcast, the one without errorReason, produced none.
        assertEquals(events.toString(), 1, events.size)
        assertTrue(events[0], events[0].contains("bad secret") && events[0].contains("com.example.partner"))
    }
}
