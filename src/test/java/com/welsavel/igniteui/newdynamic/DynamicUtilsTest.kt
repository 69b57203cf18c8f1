package com.welsavel.igniteui.newdynamic

import com.welsavel.ignite.model.Attributes
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.AndroidApplicationInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A new dynamic ODFE run goes to the dynamic task queue, whose ODFE worker asks the backend
 * for the apps of the ODFE flow; the answer fills the dynamic list (800300), as an Opt-In FOTA run
 * fills it (800301).
 */
@RunWith(RobolectricTestRunner::class)
class DynamicUtilsTest {

    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    @Test
    fun odfeAndOptInFotaRunsFillTheDynamicList() {
        // a run with an unknown event code is refused (one test: the engine and UI singletons outlive a test)
        assertThrows(IllegalStateException::class.java) { DynamicUtils.runNewDynamic(Attributes().apply { triggerSource = "odfe" }) }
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
        val repo = AndroidApplicationInstance.mainRepo
        idleUntil { repo.newDynamicApps.value != null }
        assertEquals("com.example.weatherly", repo.newDynamicApps.value!!.first().packageName)

        // the Opt-In FOTA run fills it with the FOTA flow's apps
        DynamicUtils.runNewDynamic(Attributes().apply {
            triggerSource = "fota_inlife_wizard"
            notificationType = "OptInFotaNotificationGMBA"
            dynamicResponseEventCode = 800301
        })
        idleUntil { repo.newDynamicApps.value!!.any { it.packageName == "com.example.dailynews" } }
        assertEquals(listOf("com.example.weatherly", "com.example.dailynews"), repo.newDynamicApps.value!!.map { it.packageName })
    }
}
