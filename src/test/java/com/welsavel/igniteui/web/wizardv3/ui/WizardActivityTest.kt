package com.welsavel.igniteui.web.wizardv3.ui

import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogActivity
import com.welsavel.igniteui.web.WebTestSupport
import com.welsavel.igniteui.web.wizardv3.BaseWebView
import com.welsavel.igniteui.web.wizardv3.Response
import com.welsavel.igniteui.web.wizardv3.model.WizardInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welsavel.igniteui.web.wizardv3.javascript.WizardJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The v3 wizard of a dynamic FOTA list (opened from the FOTA notification) loads the FOTA wizard page named by the config,
 * gives the page the "Ignite" interface, which opens the opt-out dialog, and the page's close() ends the wizard.
 */
@RunWith(RobolectricTestRunner::class)
class WizardActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    /** The FOTA notification's tap opens the main screen, which hands the list to the v3 wizard. */
    private fun openFotaWizard(): WizardActivity {
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.buildMainActivityLaunchedIntent(app, 800121,
            "fota_inlife_wizard", 2, "OptInFotaNotificationGMBA", "session-v3", "process-v3", true)).setup()
        val wizard = shadowOf(app).nextStartedActivity
        assertEquals(WizardActivity::class.java.name, wizard.component!!.className)
        val activity = Robolectric.buildActivity(WizardActivity::class.java, wizard).setup().get()
        idleUntil { activity.viewModel.wizardInfoResponse().value is Response.Success }
        return activity
    }

    private fun pageInterface(activity: WizardActivity) =
        shadowOf(WebTestSupport.find<BaseWebView>(activity.window.decorView)!!).getJavascriptInterface("Ignite")

    @Test
    fun fotaWizardLoadsTheConfiguredPageAndClosesOnThePagesCall() {
        val activity = openFotaWizard()

        // the page is posted the device's request (Robolectric's WebView keeps no record of a POST)
        val info = (activity.viewModel.wizardInfoResponse().value as Response.Success<WizardInfo>).data
        assertEquals("${server.baseUrl()}/pages/wizard-v3?flow=optInFota&optInFota=false", info.webViewUrl)
        val request = JsonParser.parseString(info.postData).asJsonObject
        assertEquals("127.0.0.1", request.get("partner").asString)
        val ignite = pageInterface(activity)
        assertTrue(ignite is WizardJSInterface)

        // the page can open the opt-out dialog
        (ignite as WizardJSInterface).showOptInFotaOptOutDialog()
        assertEquals(DynamicOptOutDialogActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        ignite.close()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theFotaPageInstallsTheAppsItWasOffered() {
        val activity = openFotaWizard()
        val ignite = pageInterface(activity) as WizardJSInterface
        assertEquals("success", JsonParser.parseString(ignite.getOptInFotaApps()).asJsonObject.get("status").asString)
        idleUntil { activity.viewModel.newDynamicApps.value?.isNotEmpty() == true }

        // the page asks for the apps it was given
        val offered = Gson().toJson(activity.viewModel.newDynamicApps.value)
        assertEquals("success", JsonParser.parseString(ignite.installWizardApplications(offered)).asJsonObject.get("status").asString)
    }
}
