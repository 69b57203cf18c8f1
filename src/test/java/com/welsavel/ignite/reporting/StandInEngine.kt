package com.welsavel.ignite.reporting

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.controller.IgniteController
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer

/**
 * The engine as the app starts it, on Wi-Fi, with its config (base URL, UEvent URL) pointing at a
 * fresh stand-in server.
 */
object StandInEngine {

    fun start(): Pair<StubServer, IgniteController> {
        val server = StubServer.start()
        // The app's startup may have found the engine of an earlier test in this JVM: start afresh.
        Ignite.release()
        val controller = Ignite.init(RuntimeEnvironment.getApplication())
        // Robolectric's default network is a 2G mobile one, which the engine's queues wait out.
        val connectivity = controller.context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        useConfig(controller, server.igniteConfigJson())
        return server to controller
    }

    fun useConfig(controller: IgniteController, json: String) {
        controller.userConfig.igniteConfigJsonString = json
        controller.igniteConfigManager.reloadIgniteConfig(controller.context, controller.userConfig)
    }

    /**
     * Waits (running the main looper meanwhile) until the stand-in got a UEvent that matches.
     */
    fun awaitUEvent(server: StubServer, timeoutMs: Long = 20_000, match: (JsonObject) -> Boolean): JsonObject {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            server.uevents().map { JsonParser.parseString(it).asJsonObject }.firstOrNull(match)?.let { return it }
            idle()
        }
        fail("no matching UEvent; got ${server.uevents()}")
        throw AssertionError()
    }

    fun awaitUEvent(server: StubServer, eventName: String): JsonObject =
        awaitUEvent(server) { it.get("eventName")?.asString == eventName }

    fun await(timeoutMs: Long = 20_000, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            idle()
        }
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * A test with the engine started against its own stand-in server.
 */
abstract class StandInTest {
    protected lateinit var server: StubServer
    protected lateinit var controller: IgniteController

    @Before
    fun startEngine() {
        StandInEngine.start().let { (s, c) -> server = s; controller = c }
    }

    @After
    fun stopServer() {
        server.stop()
    }
}
