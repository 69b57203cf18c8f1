/*
 * Marking the welcome screen shown and the terms accepted makes the wizard open on the app list.
 * The test picks the first app with pickFirstApp and presses forward. It then expects the install
 * page, a request under /files/ on the host's server, and uevents 7005 and 7006.
 */
package com.welsavel.igniteui.fragment.applist

import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.fragment.InstallPageFragment
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.awaitUEvent
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.fragment.forwardButton
import com.welsavel.igniteui.fragment.idle
import com.welsavel.igniteui.fragment.openWizard
import com.welsavel.igniteui.fragment.pickFirstApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The recommended-apps list fetched from the backend; the user picks an app and Install
 * sends it to download.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppListFragmentTest {
    @get:Rule
    val host = AppHost()
    private val app get() = host.app

    @Test
    fun listFromTheBackendPickAnAppAndInstallIt() {
        AppListHelper.getInstance(app).saveWelcomeScreenShown()
        AppListHelper.getInstance(app).saveTermsAccepted()
        val activity = openWizard()

        pickFirstApp(activity, host.server)
        // pickFirstApp only waited for rows; this confirms the list was asked for from GetApps.
        assertTrue(host.server.received("/GetApps").isNotEmpty())
        Screens.shoot(activity, "g10-app-list")

        forwardButton(activity).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is InstallPageFragment)
        // Any request whose path starts with /files/ counts as the download of the picked app's
        // package.
        idleUntil("the apk requested") { host.server.received().any { it.path.startsWith("/files/") } }
        awaitUEvent(host.server) { it.get("eventCode")?.asInt == 7005 }
        awaitUEvent(host.server) { it.get("eventCode")?.asInt == 7006 }
    }
}
