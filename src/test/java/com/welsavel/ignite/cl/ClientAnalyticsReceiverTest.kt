package com.welsavel.ignite.cl

import android.content.Intent
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * J2: the client SDK's analytics broadcast reaches the manifest's ClientReceiver and goes out as a
 * service-API UEvent; codes the engine does not report are dropped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ServiceLayerTestApplication::class)
class ClientAnalyticsReceiverTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start()
        Ignite.init(app).igniteConfig.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply {
            baseUrl = server.baseUrl()
            uEventUrl = server.baseUrl() + "/uevents"
        })
    }

    @After
    fun tearDown() {
        Ignite.release()
        server.stop()
    }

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
        assertEquals(events.toString(), 1, events.size)
        assertTrue(events[0], events[0].contains("bad secret") && events[0].contains("com.example.partner"))
    }
}
