package com.welsavel.igniteui.web.api

import android.net.Uri
import android.os.Looper
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.activity.app_info.MbaAppInfoActivity
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.web.IgniteWebView
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.web.WebTestSupport
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The silently-installed-apps page is loaded from the config's page address, and
 * its "Ignite" interface answers a page's getApps call with the backend's apps, as a call of the
 * page's callback function; its getLocaleConfig answers the locale config just fetched.
 */
@RunWith(RobolectricTestRunner::class)
class IgniteWebApiV1Test {

    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    @Test
    fun pageGetsTheAppsOfAListThroughItsCallback() {
        val activity = Robolectric.buildActivity(MbaAppInfoActivity::class.java).setup().get()
        val webView = WebTestSupport.find<IgniteWebView>(activity.window.decorView)!!
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("${server.baseUrl()}/pages/mba-app-info", url.buildUpon().clearQuery().build().toString())

        val ignite = shadowOf(webView).getJavascriptInterface("Ignite") as IgniteWebApiV1
        ignite.getApps("function(apps) { show(apps) }", 700100)
        // the scripts reach the page one by one on the UI thread, once the backend answered
        val calls = mutableListOf<String>()
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        while (calls.none { it.endsWith("= null") } && System.currentTimeMillis() < deadline) {
            while (!looper.isIdle) {
                looper.runOneTask()
                shadowOf(webView).lastEvaluatedJavascript?.let { if (calls.lastOrNull() != it) calls.add(it) }
            }
            Thread.sleep(20)
        }

        // the function is kept under a random name, called with the apps, then dropped
        assertTrue("${server.received("/GetApps").size} GetApps, scripts: $calls", calls.any { it.endsWith("= null") })
        val name = calls.first { it.endsWith("= function(apps) { show(apps) }") }.substringBefore(" =")
        val call = calls.first { it.startsWith("$name(") }
        val apps = JSONArray(call.removePrefix("$name(").removeSuffix(")"))
        assertTrue(apps.length() > 0)
        assertTrue(call, apps.getJSONObject(0).toString().contains("com.example."))
        assertEquals("$name = null", calls.last())

        // the first getLocaleConfig answers the locale the request just stored, not the one shown before
        calls.clear()
        AndroidApplicationInstance.mainRepo.locale.value = LocaleConfigResources(activity, null)
        ignite.getLocaleConfig("function(config) { show(config) }")
        val deadline2 = System.currentTimeMillis() + 10_000
        while (calls.none { it.contains("IsLanguageSupported") } && System.currentTimeMillis() < deadline2) {
            while (!looper.isIdle) {
                looper.runOneTask()
                shadowOf(webView).lastEvaluatedJavascript?.let { if (calls.lastOrNull() != it) calls.add(it) }
            }
            Thread.sleep(20)
        }
        assertTrue(calls.toString(), calls.any { it.contains("\"IsLanguageSupported\":true") })
    }
}
