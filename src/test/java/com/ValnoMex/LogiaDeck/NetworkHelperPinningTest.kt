/*
 * Checks certificate pinning of the normal network helper against the host's TLS server. On first
 * run, the pins from the raw pin list are stored in the user config. A connection passes only if
 * the server's key hash is in the helper's pin set, and a passing connection stores the
 * certificate's expiry under that pin. When a stored expiry is near, willPinsExpireSoon turns true
 * and SSLExpirationMonitorTaskWorker replaces the pin set, in NetworkHelper and in the user
 * config, with the backend's pins.
 */
package com.ValnoMex.LogiaDeck

import androidx.collection.ArraySet
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.ValnoMex.LogiaDeck.Networking.NetworkHelper
import com.ValnoMex.LogiaDeck.Networking.VerizonNetworkHelper
import com.welsavel.ignite.task.SSLExpirationMonitorTaskWorker
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.Rule
import java.net.URL
import javax.net.ssl.SSLPeerUnverifiedException

@RunWith(RobolectricTestRunner::class)
class NetworkHelperPinningTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    /**
     * The !! fails the test at once if no connection is opened; pinConnection throws
     * SSLPeerUnverifiedException when no pin matches the server.
     */
    private fun pinned(helper: NetworkHelper, tag: String) =
        helper.pinConnection(helper.openUrlConnection(URL(server.baseUrl() + "/files/weatherly.apk"), tag)!!)

    @Test
    fun rawPinsGuardConnectionsAndTheMonitorRefreshesThemFromTheBackend() {
        val controller = host.controller
        val helper = AppDataManager.instance.getNormalNetworkHelper()
        assertFalse(AppDataManager.instance.preferApnNetworkHelper() is VerizonNetworkHelper)
        // first run: the pins of res/raw/pinlist were stored
        assertEquals(setOf(StubServer.certificatePin()), controller.userConfig.getSSLPins())

        // the stand-in's key is pinned: the connection passes and the certificate's expiry is kept
        assertNotNull(pinned(helper, "a")?.also { it.disconnect() })
        val pin = StubServer.certificatePin()
        // The certificate's expiry in milliseconds is stored with the pin string as its key; the
        // default of -1 would mean nothing was stored.
        assertEquals(StubServer.certificate().notAfter.time, IgniteCommons.getInstance().storage.getLong(pin, -1))
        assertFalse(helper.willPinsExpireSoon())

        // another pin set refuses the same server
        val otherPin = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
        helper.setSslPinsHashSet(ArraySet<String>().apply { add(otherPin) })
        assertThrows(SSLPeerUnverifiedException::class.java) { pinned(helper, "b") }

        // with a pin close to its expiry the monitor replaces the set with the backend's pins
        helper.setSslPinsHashSet(ArraySet<String>().apply { add(pin); add(otherPin) })
        // Overwriting the stored expiry with a time one minute ahead makes this pin count as
        // expiring soon.
        IgniteCommons.getInstance().storage.set(pin, System.currentTimeMillis() + 60_000L)
        assertTrue(helper.willPinsExpireSoon())
        SSLExpirationMonitorTaskWorker(helper, controller.igniteEngineController)
            .onStartTask(TaskManager.getInstance("igniteTasks"), TaskInfo.createSSLExpirationMonitorTaskInfo())
        // After the monitor runs, only the server's pin remains and the other pin is gone, both in
        // the helper's static set and in the stored config; the next connection passes again.
        assertEquals(setOf(pin), NetworkHelper.sslPins)
        assertEquals(setOf(pin), controller.userConfig.getSSLPins())
        assertNotNull(pinned(helper, "c")?.also { it.disconnect() })
    }
}
