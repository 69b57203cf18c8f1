package com.welsavel.igniteui.web.wizard

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.google.gson.JsonParser
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.R
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * With the web wizard switched on in the app-list config, the app list opens the wizard
 * page of the config with the apps of the backend's list, gives the page the "Ignite" interface,
 * and once the page says it is loaded, pushes the apps, the device and the list configuration
 * to IgniteUI.
 */
@RunWith(RobolectricTestRunner::class)
class AppListWebWizardTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    @Before
    fun configure() {
        // the app-list config as saved from the backend's answer, here with the web wizard switched on
        val helper = AppListHelper.getInstance(app)
        helper.saveResponse(
            """{"AppListConfigVersion":"9","AppListWebViewEnabled":true,""" +
                """"AppListWebViewBaseUrl":"${server.baseUrl()}/pages/wizard","AppListNotificationsEnabled":true}"""
        )
        AndroidApplicationInstance.mainRepo.appListOptions.value = helper.configuredAppListOptions
    }

    /** Opens the app list, which shows the web wizard, and waits for the wizard page to be loaded. */
    private fun openWizard(): WebView {
        val intent = MainActivity.buildMainActivityLaunchedIntent(app, 700100, "webwizard", 1,
            "notification", "session-web", "process-web", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.main_web_view)
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        return webView
    }

    @Test
    fun wizardPageGetsTheBackendsAppsAndTheDataOnceLoaded() {
        val webView = openWizard()

        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("${server.baseUrl()}/pages/wizard", url.buildUpon().clearQuery().build().toString())
        assertEquals("ExampleCarrier", url.getQueryParameter("aud"))
        val packages = JSONArray(url.getQueryParameter("appList"))
        assertTrue(packages.length() > 0)
        assertEquals(1, server.received("/GetApps").size)

        val ignite = shadowOf(webView).getJavascriptInterface("Ignite") as WizardJavascriptHelper
        assertTrue(ignite.isLoaded())
        // the calls reach the page one by one on the UI thread
        val calls = mutableListOf<String>()
        val looper = shadowOf(Looper.getMainLooper())
        while (!looper.isIdle) {
            looper.runOneTask()
            shadowOf(webView).lastEvaluatedJavascript?.let { if (calls.lastOrNull() != it) calls.add(it) }
        }
        val names = calls.map { it.substringBefore('(') }
        assertTrue(names.toString(), names.containsAll(listOf("IgniteUI.loadAppList", "IgniteUI.loadDeviceConfiguration", "IgniteUI.loadConfiguration")))
        val sentApps = JSONArray(calls.first { it.startsWith("IgniteUI.loadAppList(") }.removePrefix("IgniteUI.loadAppList(").removeSuffix(")"))
        assertEquals(packages.length(), sentApps.length())
        assertEquals(packages.getString(0), sentApps.getJSONObject(0).getString("APKPackageName"))
    }

    /**
     * The page's consent calls. Declining reports every consent option as denied; the
     * demographics the page sends go to the consent server as the Xchange user data.
     */
    @Test
    fun consentDeclinedIsReportedAndDemographicsGoToTheConsentServer() {
        val ignite = shadowOf(openWizard()).getJavascriptInterface("Ignite") as SfbxWizardJavascriptHelper

        ignite.shouldGatherConsent(false)
        idleUntil { server.uevents().count { it.contains("Negative") } >= 3 }
        val denied = server.uevents().filter { it.contains("Negative") }.map { JsonParser.parseString(it).asJsonObject.get("eventName").asString }
        assertEquals(setOf("CmpStoreInfoNegative", "CmpUseGeolocationNegative", "CmpScanForIdNegative"), denied.toSet())

        ignite.sendDemographics("25-34", "female")
        val xchange = "/appconsent/apps/ignite-notice-app-key/xchange/cmp"
        idleUntil { server.received(xchange).isNotEmpty() }
        val sent = String(server.received(xchange)[0].bytes, Charsets.ISO_8859_1)
        assertTrue(sent, sent.contains("age-range") && sent.contains("25-34") && sent.contains("female"))
    }
}
