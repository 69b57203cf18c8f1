package com.welsavel.igniteui

import android.os.Looper
import com.welsavel.igniteui.fragment.WelcomeScreenFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.welsavel.ignite.Ignite

/**
 * Job 4: the app-list wizard opened from a notification shows its first page and reports which
 * notification opened it.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun pointAtStandIn() {
        AppHost.installProviders()
        server = StubServer.start()
        val controller = Ignite.getDefaultController()
        controller.userConfig.igniteConfigJsonString = server.igniteConfigJson()
        controller.igniteConfigManager.reloadIgniteConfig(app, controller.userConfig)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun openedFromTheWizardNotificationShowsTheWelcomeScreenAndReportsTheTap() {
        val intent = MainActivity.buildMainActivityLaunchedIntent(app, 700118, "inlife_app_list", 1,
            "notification", "session-1", "process-1", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is WelcomeScreenFragment)
        assertEquals(700118, activity.appListHelper.listType)

        val deadline = System.currentTimeMillis() + 10000
        while (server.uevents().none { it.contains("\"eventCode\":3006") } && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
        assertTrue(server.uevents().toString(), server.uevents().any { it.contains("\"eventCode\":3006") && it.contains("session-1") })
    }
}
