/*
 * With the welcome screen marked shown, the wizard is opened through the shared fragment helpers
 * and the first app on the server's list is picked. The forward button is then pressed twice. The
 * first press must only bring up the terms bar, and the second must accept the terms and finish
 * the activity. The download is confirmed by the requests the server received.
 */
package com.welsavel.igniteui.view.viewcontroller

import android.view.View
import com.welsavel.igniteui.R
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.fragment.forwardButton
import com.welsavel.igniteui.fragment.idle
import com.welsavel.igniteui.fragment.openWizard
import com.welsavel.igniteui.fragment.pickFirstApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Install on a list whose terms are not accepted yet switches to the terms bar; its
 * forward button accepts the terms, sends the picked app to download and ends the wizard.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationBarsTest {
    @get:Rule
    val host = AppHost()
    private val app get() = host.app

    @Test
    fun termsBarAcceptsTheTermsAndEndsTheWizard() {
        val helper = AppListHelper.getInstance(app)
        helper.saveWelcomeScreenShown()
        val activity = openWizard()
        // Precondition: the terms bar only appears while the terms are unaccepted.
        assertFalse(helper.termsAccepted)
        pickFirstApp(activity, host.server)

        forwardButton(activity).performClick()
        // Runs the main-looper work the click posted before its effects are checked.
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.main_terms_container).visibility)
        // The first press alone must not end the wizard.
        assertFalse(activity.isFinishing)

        forwardButton(activity).performClick()
        idle()
        assertTrue(helper.termsAccepted)
        assertTrue(activity.isFinishing)
        // The download goes over the network on its own time, so this waits for any request under
        // /files/.
        idleUntil("the apk requested") { host.server.received().any { it.path.startsWith("/files/") } }
    }
}
