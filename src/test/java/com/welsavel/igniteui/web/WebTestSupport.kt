package com.welsavel.igniteui.web

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.startup.AppInitializer
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.setActiveNetwork
import com.welsavel.igniteui.startup.IgniteUiInitializer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The stand-in server for one test, and the app started as the manifest's initializers start it,
 * on Wi-Fi, its Ignite config pointing at the stand-in.
 */
class StandInApp : ExternalResource() {
    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        setActiveNetwork(app, ConnectivityManager.TYPE_WIFI)
        AppInitializer.getInstance(app).initializeComponent(IgniteUiInitializer::class.java)
        val controller = Ignite.getDefaultController()
        controller.userConfig.igniteConfigJsonString = server.igniteConfigJson()
        controller.igniteConfigManager.reloadIgniteConfig(app, controller.userConfig)
    }

    override fun after() = server.stop()
}

object WebTestSupport {

    /** Runs the main looper until [done] holds (work posted from background threads included), at most 10 s. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > deadline) return
            Thread.sleep(20)
        }
    }

    /** The first view of type [T] in the tree under [view]. */
    inline fun <reified T> find(view: View): T? = find(view, T::class.java)

    fun <T> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
