/*
 * Checks the connectivity manager's timed reports without real waiting. A listener records each
 * callback as a string, the manager's own network callback is called by hand, and only the looper
 * of the manager's handler is advanced. Each delay can then be checked to the millisecond by
 * comparing the recorded list after each step.
 */
package com.welsavel.igniteui.notification

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The UI's listeners hear of the network going down (5 s, then 10 s after the loss) and coming back. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityNotificationTest {

    @get:Rule
    val host = AppHost()

    @Test
    fun lostNetworkIsToldAsDownThenExtendedDownAndItsReturnAsUp() {
        val app = host.app
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = cm.activeNetwork
        val events = CopyOnWriteArrayList<String>()
        val manager = ConnectivityNotificationManager(app)
        manager.addEventListener(object : ConnectivityNotificationManager.ConnectivityEventListener {
            override fun onNotifyConnectivityDown() { events.add("down") }
            override fun onNotifyConnectivityUp() { events.add("up") }
            override fun onExtendedConnectivityDown() { events.add("extendedDown") }
        })
        // The delayed reports are posted to the manager's handler, so time is advanced on that
        // handler's looper rather than on the main looper.
        val looper = shadowOf(manager.handler.looper)

        manager.startListening()
        looper.idle()
        assertEquals(listOf("up"), events)

        val callback = manager.connectivityCallback
        assertTrue(callback in shadowOf(cm).networkCallbacks)
        callback.onLost(wifi)
        // 4999 ms is one millisecond short of the first delay, so nothing new is recorded yet. The
        // following 1 ms reaches it.
        looper.idleFor(Duration.ofMillis(4999))
        assertEquals(listOf("up"), events)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("up", "down"), events)
        // Five more seconds, 10000 ms after the loss in total, bring the extended report.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("up", "down", "extendedDown"), events)

        // the next return is told once the UI has taken the last one
        callback.onAvailable(wifi)
        looper.idle()
        // Without the reset below, this availability adds no event and the count stays at 3.
        assertEquals(3, events.size)
        manager.resetConnectionUpCallbackCalled()
        callback.onAvailable(wifi)
        looper.idle()
        assertEquals(listOf("up", "down", "extendedDown", "up"), events)
        manager.stopListening()
        // Quits the handler's looper after unregistering, so the manager's looper does not keep
        // running past this test.
        manager.handler.looper.quit()
    }
}
