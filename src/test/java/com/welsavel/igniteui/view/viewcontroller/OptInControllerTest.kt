/*
 * The welcome screen is marked shown and all three opt-in flags are set on the shared repo before
 * the wizard opens. Pressing forward must then raise an AlertDialog. The test screenshots that
 * dialog, which needs the native graphics mode, and waits for event 7015 at the server. It then
 * agrees and expects the terms accepted, InstallPageFragment shown and event 7016 sent.
 */
package com.welsavel.igniteui.view.viewcontroller

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.fragment.InstallPageFragment
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.awaitUEvent
import com.welsavel.igniteui.fragment.forwardButton
import com.welsavel.igniteui.fragment.idle
import com.welsavel.igniteui.fragment.openWizard
import com.welsavel.igniteui.fragment.pickFirstApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * With the interstitial opt-in on the app list, Install first asks for the terms in a
 * dialog; agreeing accepts them and goes on to install.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OptInControllerTest {
    @get:Rule
    val host = AppHost()
    private val app get() = host.app

    @Test
    fun interstitialTermsDialogAcceptedThenInstalls() {
        val helper = AppListHelper.getInstance(app)
        helper.saveWelcomeScreenShown()
        // Assigning a new options object replaces the whole value before the wizard opens.
        AndroidApplicationInstance.mainRepo.appListOptions.value = AppListOptions().apply {
            optInEnabled = true
            optInEnabledAppList = true
            optInEnabledInterstitial = true
        }
        val activity = openWizard()
        pickFirstApp(activity, host.server)

        forwardButton(activity).performClick()
        idle()
        // The cast fails if the latest dialog shown is not an appcompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        Screens.shoot(dialog.window!!.decorView, "g10-opt-in-dialog")
        // Events without an eventCode yield null through ?. and so never match.
        awaitUEvent(host.server) { it.get("eventCode")?.asInt == 7015 }

        // The positive button is the one that agrees to the terms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(helper.termsAccepted)
        // Checking the main container's fragment confirms the flow went on to install after
        // agreeing.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is InstallPageFragment)
        awaitUEvent(host.server) { it.get("eventCode")?.asInt == 7016 }
    }
}
