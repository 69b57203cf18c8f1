/*
 * Launches MainActivity with intents from buildMainActivityLaunchedIntent, with the application
 * and backend server supplied by the AppHost rule. One test expects the welcome fragment, the
 * intent's list type and a uevent 3006 that carries the intent's session id. The other shows an
 * opt-in FOTA notification first, then expects a hand-off to WizardActivity that leaves that
 * notification active.
 */
package com.welsavel.igniteui

import android.app.NotificationManager
import android.os.Looper
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.igniteui.fragment.WelcomeScreenFragment
import com.welsavel.igniteui.notification.IgniteNotificationFactory
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.web.wizardv3.ui.WizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app-list wizard opened from a notification shows its first page and reports which
 * notification opened it.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val host = AppHost()
    private val app get() = host.app
    private val server get() = host.server

    @Test
    fun openedFromTheWizardNotificationShowsTheWelcomeScreenAndReportsTheTap() {
        val intent = MainActivity.buildMainActivityLaunchedIntent(app, 700118, "inlife_app_list", 1,
            "notification", "session-1", "process-1", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the work the activity posted to the main looper during setup, so the fragment
        // lookup below sees its result.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is WelcomeScreenFragment)
        assertEquals(700118, activity.appListHelper.listType)

        // The event reaches the server asynchronously, so this waits for any 3006 event before
        // checking that one carries session-1; on failure the message lists every uevent received.
        idleUntil("event 3006") { server.uevents().any { it.contains("\"eventCode\":3006") } }
        assertTrue(server.uevents().toString(), server.uevents().any { it.contains("\"eventCode\":3006") && it.contains("session-1") })
    }

    @Test
    fun fotaListHandedToTheWizardKeepsItsNotification() {
        IgniteNotificationManager.getInstance(app).display(IgniteNotificationFactory.buildOptInFotaNotificationWithOptOut(app,
            800121, 2, "s", "p", "fota_inlife_wizard", false, "OptInFotaNotificationGMBA", LocaleConfigResources(app, null)))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.activeNotifications.any { it.id == 800121 })

        val intent = MainActivity.buildMainActivityLaunchedIntent(app, 800121, "fota_inlife_wizard", 2,
            "OptInFotaNotificationGMBA", "s", "p", true)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().destroy()

        assertEquals(WizardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The string is the failure message: the test passes only while notification 800121 is
        // still active after the hand-off.
        assertTrue("the FOTA notification was dismissed on the hand-off", notifications.activeNotifications.any { it.id == 800121 })
    }
}
