package com.welsavel.igniteui.fragment.applist

import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.fragment.InstallPageFragment
import com.welsavel.igniteui.fragment.WizardTest
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 5: the recommended-apps list fetched from the backend; the user picks an app and Install
 * sends it to download.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppListFragmentTest : WizardTest() {

    @Test
    fun listFromTheBackendPickAnAppAndInstallIt() {
        AppListHelper.getInstance(app).saveWelcomeScreenShown()
        AppListHelper.getInstance(app).saveTermsAccepted()
        val activity = wizard.open()

        wizard.pickFirstApp(activity)
        assertTrue(wizard.server.received("/GetApps").isNotEmpty())
        Screens.shoot(activity, "g10-app-list")

        wizard.forwardButton(activity).performClick()
        wizard.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is InstallPageFragment)
        wizard.idleUntil("the apk requested") { wizard.server.received().any { it.path.startsWith("/files/") } }
        wizard.awaitUEvent(7005)
        wizard.awaitUEvent(7006)
    }
}
