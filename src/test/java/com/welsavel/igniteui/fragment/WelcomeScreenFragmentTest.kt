/*
 * Both tests open MainActivity through openWizard and read its fragment container and navigation
 * bar. The first checks the welcome page and presses forward. It then waits for uevents 7001 and
 * 7003 on the host's server and checks that 7001 was sent only once. The second checks that a
 * visible skip button finishes the activity.
 */
package com.welsavel.igniteui.fragment

import android.view.View
import android.widget.TextView
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.awaitUEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The welcome screen opens the wizard with its localized texts, reports that it was shown,
 * and Continue takes the user to the app list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WelcomeScreenFragmentTest {
    @get:Rule
    val host = AppHost()
    /**
     * A getter, so it reads host.app at each use.
     */
    private val app get() = host.app

    @Test
    fun welcomeScreenShowsItsTextsReportsItselfAndContinuesToTheList() {
        val activity = openWizard()

        val page = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)
        assertTrue(page is WelcomeScreenFragment)
        val title = page!!.requireView().findViewById<TextView>(R.id.ws_title).text.toString()
        // Only non-blank is required, since the text comes from the loaded locale.
        assertTrue(title.isNotBlank())
        Screens.shoot(activity, "g10-welcome")

        forwardButton(activity).performClick()
        // Runs the fragment transaction queued by the click.
        idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is AppListFragment)
        awaitUEvent(host.server) { it.get("eventCode")?.asInt == 7001 }
        awaitUEvent(host.server) { it.get("eventCode")?.asInt == 7003 }
        // Counting the server's uevents ensures the 7001 event is not reported again.
        assertEquals(1, host.server.uevents().count { it.contains("\"eventCode\":7001") })
    }

    @Test
    fun visibleSkipButtonLeavesTheWizard() {
        val activity = openWizard()
        val skip = activity.findViewById<TextView>(R.id.navigation_bar_skip_button)
        assertEquals(View.VISIBLE, skip.visibility)

        skip.performClick()
        idle()

        // The message adds the button's enabled state to help when the activity did not finish.
        assertTrue("skip shown but enabled=${skip.isEnabled}", activity.isFinishing)
    }
}
