package com.welsavel.igniteui.view.viewcontroller

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.fragment.InstallPageFragment
import com.welsavel.igniteui.fragment.WizardTest
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 7: with the interstitial opt-in on the app list, Install first asks for the terms in a
 * dialog; agreeing accepts them and goes on to install.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OptInControllerTest : WizardTest() {

    @Test
    fun interstitialTermsDialogAcceptedThenInstalls() {
        val helper = AppListHelper.getInstance(app)
        helper.saveWelcomeScreenShown()
        AndroidApplicationInstance.mainRepo.appListOptions.value = AppListOptions().apply {
            optInEnabled = true
            optInEnabledAppList = true
            optInEnabledInterstitial = true
        }
        val activity = wizard.open()
        wizard.pickFirstApp(activity)

        wizard.forwardButton(activity).performClick()
        wizard.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        Screens.shoot(dialog.window!!.decorView, "g10-opt-in-dialog")
        wizard.awaitUEvent(7015)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        wizard.idle()
        assertTrue(helper.termsAccepted)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is InstallPageFragment)
        wizard.awaitUEvent(7016)
    }
}
