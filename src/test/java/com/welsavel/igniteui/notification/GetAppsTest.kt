package com.welsavel.igniteui.notification

import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppList
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** J17: the connector fetches an app list from the backend and hands it to its callbacks. */
@RunWith(RobolectricTestRunner::class)
class GetAppsTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun appListFromTheBackendReachesTheCallbacks() {
        val answer = CompletableFuture<AppList?>()
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IgniteConnector.Callback::class.java)) { _, method, args ->
            if (method.name == "onGetAppsCompleted") {
                if (args[1] != null) answer.completeExceptionally(args[1] as Exception) else answer.complete(args[0] as AppList?)
            }
            null
        } as IgniteConnector.Callback
        val connector = IgniteConnector.getInstance(host.app)
        connector.registerCallback(callback)

        connector.getApps(0)

        val packages = answer.get(15, TimeUnit.SECONDS)!!.list.map { it.packageName }
        assertTrue(packages.toString(), "com.example.weatherly" in packages)
        assertTrue(host.server.received("/GetApps").isNotEmpty())
    }
}
