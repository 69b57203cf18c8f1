package com.welsavel.igniteui.activity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenmelio.appconsentv3.ui.ui.load.LoadActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.list.LocaleConfigItemOptions
import com.welsavel.igniteui.util.IntervalWizardUtils
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.BasicWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.awaitUEvent
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The settings screen shows the terms and the privacy pages of the locale config as two
 * tabs, reloads a page on a pull, shows the no-network text when offline, and its consent button
 * opens the consent notice. An app's privacy policy opens over https under the app's name
 * and icon; a page still loading after 30 s gives way to the timeout page. The opt-out
 * button of the interval-wizard notification opens the opt-out dialog; confirming it opts the user
 * out of the interval wizard and reports it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsPrivacyOptOutScreensTest {

    @get:Rule
    val host = AppHost()
    private val app get() = host.app
    private val server get() = host.server

    private fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The en-US texts of the stand-in's locale config, as the locale-config task stores them. */
    private fun standInLocale(): LocaleConfigResources {
        val json = File("stubs/data/configs/locale-config.json").readText().replace("\${BASE}", server.baseUrl())
        val enUs = JsonParser.parseString(json).asJsonObject.getAsJsonObject("LocaleConfig").get("en-US")
        val options = Gson().fromJson(enUs, LocaleConfigItemOptions::class.java)
        options.setIsLocaleConfigReceived(true)
        return LocaleConfigResources(app, options)
    }

    /** The settings screen, online, showing the given texts. */
    private fun openSettings(locale: LocaleConfigResources): AppSettingsActivity {
        AndroidApplicationInstance.mainRepo.locale.value = locale
        online(true)
        val activity = Robolectric.buildActivity(AppSettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun twoPagesOfTheLocaleConfigWithRefreshOfflineTextAndConsentButton() {
        val locale = standInLocale()
        val activity = openSettings(locale)

        val tabs = activity.findViewById<TabLayout>(R.id.tl_tabs)
        assertEquals(listOf(locale.resTermsAndConditionsName, locale.resPrivacyPolicyName),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val page = activity.findViewById<BasicWebView>(R.id.wv_content)
        assertEquals(server.baseUrl() + "/pages/terms", shadowOf(page).lastLoadedUrl)
        // the web engine finishes the page
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nsc_web_view_container).visibility)

        // pull to refresh while offline: the page gives way to the no-network text
        online(false)
        val pull = activity.findViewById<SwipeRefreshLayout>(R.id.srl_force_reload)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        ShadowLooper.idleMainLooper()
        val error = activity.findViewById<TextView>(R.id.tv_error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(locale.resMessageNoNetwork, error.text.toString())
        Screens.shoot(activity, "settings-offline")

        activity.findViewById<View>(R.id.tv_app_consent_button).performClick()
        assertEquals(LoadActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the second tab holds the privacy page
        online(true)
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        val privacy = activity.supportFragmentManager.fragments.last().requireView().findViewById<BasicWebView>(R.id.wv_content)
        assertEquals(server.baseUrl() + "/pages/privacy", shadowOf(privacy).lastLoadedUrl)
    }

    @Test
    fun aPageThatFailsBeforeItStartsShowsTheErrorText() {
        val locale = standInLocale()
        val activity = openSettings(locale)
        val page = activity.findViewById<BasicWebView>(R.id.wv_content)
        val url = shadowOf(page).lastLoadedUrl

        // the web engine reports the main page's HTTP error ahead of its start and finish
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(page).webViewClient
        client.onReceivedHttpError(page, request, WebResourceResponse("text/html", "utf-8", 500, "Server Error", emptyMap(), null))
        client.onPageStarted(page, url, null)
        client.onPageFinished(page, url)
        ShadowLooper.idleMainLooper()

        val error = activity.findViewById<TextView>(R.id.tv_error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(locale.resMsgGeneralError, error.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nsc_web_view_container).visibility)
    }

    @Test
    fun privacyPolicyOpensOverHttpsWithTheAppIconAndAStalledPageGivesTheTimeoutPage() {
        val policy = "/pages/app-privacy?packageName=com.example.weatherly"
        // nothing in the tree opens it yet: an app's screen does, with itself as the context
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyPolicyActivity.showScreen(caller, "Weatherly", server.httpBaseUrl() + policy, server.baseUrl() + "/icons/weatherly.png")
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()

        assertEquals("Weatherly", activity.findViewById<TextView>(R.id.appTitle).text.toString())
        val page = activity.findViewById<WebView>(R.id.privacyPolicyWebView)
        assertEquals(server.httpBaseUrl().replace("http://", "https://") + policy, shadowOf(page).lastLoadedUrl)

        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS)
        assertNull(shadowOf(page).lastLoadDataWithBaseURL)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("net::ERR_CONNECTION_TIMED_OUT"))

        val icon = activity.findViewById<ImageView>(R.id.appIcon)
        for (i in 1..100) {
            if (icon.drawable != null) break
            Thread.sleep(50)
            // Picasso's dispatcher batches its results on the (fake) clock
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        assertNotNull(icon.drawable)
        assertEquals(1, server.received("/icons/weatherly.png").size)
        Screens.shoot(activity, "privacy-policy-timeout")
    }

    /** The interval-wizard notification's opt-out action, handled by the screen it opens, brings up the dialog. */
    private fun openIntervalWizardOptOut(): IntervalWizardOptOutActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        IntervalWizardUtils.reportAndShowIntervalWizardOptOut(caller, "process-1", "session-1", 700119)
        return Robolectric.buildActivity(IntervalWizardOptOutActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun confirmingTheIntervalWizardOptOutDialogOptsOutAndReportsIt() {
        val activity = openIntervalWizardOptOut()
        val dialog = activity.alertDialog!!
        assertTrue(dialog.isShowing)
        Screens.shoot(dialog.window!!.decorView, "interval-wizard-opt-out")

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(IntervalWizardUtils.getLocalOptedIn(app))
        assertEquals(600141, awaitUEvent(server, "IntervalWizardOptOutConfirmedFromNotification").get("eventCode").asInt)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingTheIntervalWizardOptOutKeepsTheUserInAndReportsIt() {
        val activity = openIntervalWizardOptOut()

        activity.alertDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(IntervalWizardUtils.getLocalOptedIn(app))
        assertEquals(600142, awaitUEvent(server, "IntervalWizardOptOutCancelledFromNotification").get("eventCode").asInt)
        assertTrue(activity.isFinishing)
    }
}
