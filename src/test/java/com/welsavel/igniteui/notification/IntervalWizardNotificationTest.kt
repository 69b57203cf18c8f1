/*
 * Both tests share showIntervalWizard. It registers the config and fetches the locale texts. It
 * then sets the last app-list view to 100 days back, applies the test's own settings to the
 * AppListHelper, sends 609110 and waits for notification 700119. The first test checks the
 * notification's texts and button, and checks that the helper stored the hash of the connector's
 * current window. The second test follows the action whose intent action ends in
 * NOTIFICATION_ACTION_3_TAPPED through MainActivity to the opt-out activity. It confirms that
 * activity's dialog and waits for both opt-out events among the server's received events.
 */
package com.welsavel.igniteui.notification

import android.app.Notification
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.view.util.AppListHelper
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.activity.IntervalWizardOptOutActivity
import com.welsavel.igniteui.util.IntervalWizardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * On a carrier whose config has an interval-wizard window, a user who last saw the app list
 * more than the configured months ago gets the interval wizard notification, once per window.
 */
@RunWith(RobolectricTestRunner::class)
class IntervalWizardNotificationTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun passedCheckShowsTheIntervalWizardOncePerWindow() {
        val appList = showIntervalWizard()
        val shown = notifications().activeNotifications.single { it.id == 700119 }.notification
        assertEquals("Pick the apps you want", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("See the apps", shown.actions.single().title.toString())

        assertEquals(IgniteConnector.getInstance(host.app).uiConfig.intervalWizardCurrentWindow().hashCode(),
            appList.lastHandledWindowHashCodeForIntervalWizard)
    }

    /** Its third button ("Stop these") opens the opt-out dialog, whose confirm reports and opts out. */
    @Test
    fun stopButtonOpensTheOptOutDialogWhoseConfirmOptsOut() {
        showIntervalWizard { overrideIntervalWizardOptOut = true }

        val stop = notifications().activeNotifications.single { it.id == 700119 }.notification.actions
            .map { shadowOf(it.actionIntent).savedIntent }.single { it.action!!.endsWith("NOTIFICATION_ACTION_3_TAPPED") }
        // The tapped intent is delivered by launching MainActivity with it. The activity that
        // MainActivity starts is read back as the next started activity.
        Robolectric.buildActivity(MainActivity::class.java, stop).setup()
        val optOut = shadowOf(host.app).nextStartedActivity
        assertEquals(IntervalWizardOptOutActivity::class.java.name, optOut.component!!.className)
        Robolectric.buildActivity(IntervalWizardOptOutActivity::class.java, optOut).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the work posted by the confirm run before the stored opt-in state is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(IntervalWizardUtils.getLocalOptedIn(host.app))
        // Both events must appear, and the check does not depend on their order.
        idleUntil { host.server.uevents().run { any { it.contains("IntervalWizardOptOutClickedFromNotification") }
            && any { it.contains("IntervalWizardOptOutConfirmedFromNotification") } } }
    }

    /** A registered device whose user last saw the app list 100 days ago passes the check: the notification shows. */
    private fun showIntervalWizard(setUp: AppListHelper.() -> Unit = {}): AppListHelper {
        // Registration must succeed first; the test stops here if registerConfig returns false.
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), host.controller).registerConfig())
        fetchLocaleConfig()
        val appList = AppListHelper.getInstance(host.app)
        appList.appListSeenTimestampForIntervalWizard = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(100)
        // Runs after the 100-day timestamp is set, so a test's setup block can still change any
        // helper field before the event is sent.
        appList.setUp()
        IgniteConnector.getInstance(host.app).sendEvent(609110)
        idleUntil { notifications().activeNotifications.any { it.id == 700119 } }
        return appList
    }
}
