package com.welsavel.igniteui.web.wizard

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.web.StandInApp
import com.welsavel.igniteui.web.WebTestSupport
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
import org.robolectric.annotation.Config

/**
 * Job 9: with the web wizard switched on in the app-list config, the app list opens the wizard
 * page of the config with the apps of the backend's list, gives the page the "Ignite" interface,
 * and once the page says it is loaded, pushes the apps, the device and the list configuration
 * to IgniteUI.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class)
class AppListWebWizardTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val standIn = StandInApp()
    private val server get() = standIn.server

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

    @Test
    fun wizardPageGetsTheBackendsAppsAndTheDataOnceLoaded() {
        val intent = MainActivity.buildMainActivityLaunchedIntent(app, 700100, "webwizard", 1,
            "notification", "session-web", "process-web", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.main_web_view)
        WebTestSupport.idleUntil { shadowOf(webView).lastLoadedUrl != null }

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
}
