package com.welsavel.igniteui.newdynamic

import com.welsavel.ignite.model.Attributes
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 13: a new dynamic ODFE run goes to the dynamic task queue, whose ODFE worker asks the backend
 * for the apps of the ODFE flow.
 */
@RunWith(RobolectricTestRunner::class)
class DynamicUtilsTest {

    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    @Test
    fun odfeRunAsksTheBackendForTheOdfeApps() {
        val attributes = Attributes().apply {
            // as the ODFE notification worker hands it over
            triggerSource = "odfe"
            notificationType = "odfeGMBA"
            oid = "ODFE"
            dynamicResponseEventCode = 800300
        }
        DynamicUtils.runNewDynamic(attributes)

        idleUntil { server.received("/GetApps").isNotEmpty() }
        val getApps = server.received("/GetApps")
        assertEquals(1, getApps.size)
        // the ODFE worker asks for the ODFE flow's apps, as a dynamic GMBA delivery
        val body = getApps[0].body
        assertTrue(body, body.contains("\"DeviceState\":\"odfe\"") && body.contains("odfeGmba") && body.contains("dynamic"))
    }

    @Test(expected = IllegalStateException::class)
    fun anUnknownEventCodeIsRefused() {
        DynamicUtils.runNewDynamic(Attributes().apply { triggerSource = "odfe" })
    }
}
