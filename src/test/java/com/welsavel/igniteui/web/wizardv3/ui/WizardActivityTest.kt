package com.welsavel.igniteui.web.wizardv3.ui

import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.web.WebTestSupport
import com.welsavel.igniteui.web.wizardv3.BaseWebView
import com.welsavel.igniteui.web.wizardv3.Response
import com.welsavel.igniteui.web.wizardv3.model.WizardInfo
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
 * Job 11: the v3 wizard of a dynamic FOTA list loads the FOTA wizard page named by the config,
 * gives the page the "Ignite" interface, and the page's close() ends the wizard.
 */
@RunWith(RobolectricTestRunner::class)
class WizardActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    @Test
    fun fotaWizardLoadsTheConfiguredPageAndClosesOnThePagesCall() {
        val activity = Robolectric.buildActivity(
            WizardActivity::class.java, WizardActivity.createIntent(app, 800121, "session-v3")
        ).setup().get()
        idleUntil { activity.viewModel.wizardInfoResponse().value is Response.Success }

        // the page is posted the device's request (Robolectric's WebView keeps no record of a POST)
        val info = (activity.viewModel.wizardInfoResponse().value as Response.Success<WizardInfo>).data
        assertEquals("${server.baseUrl()}/pages/wizard-v3?flow=optInFota&optInFota=false", info.webViewUrl)
        val request = JsonParser.parseString(info.postData).asJsonObject
        assertEquals("127.0.0.1", request.get("partner").asString)
        val webView = WebTestSupport.find<BaseWebView>(activity.window.decorView)!!
        val ignite = shadowOf(webView).getJavascriptInterface("Ignite")
        assertTrue(ignite is WizardJSInterface)

        (ignite as WizardJSInterface).close()
        assertTrue(activity.isFinishing)
    }
}
