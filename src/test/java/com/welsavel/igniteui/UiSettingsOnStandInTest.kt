package com.welsavel.igniteui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.google.gson.Gson
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.igniteui.controller.DeeplinkActivityUtils
import com.welsavel.igniteui.controller.IgniteLifecycle
import com.welsavel.igniteui.controller.UiConfigImpl
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.extension.AppListPersistentRequestTaskWorker
import com.welsavel.igniteui.extension.LocaleConfigPersistentRequestTaskWorker
import com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.view.util.LocaleConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/**
 * The UI's settings fetched from the backend (engine, locale and app-list configs), the pages and
 * the ad server they point at, all on the stand-in server, through the app's own calls.
 */
@RunWith(RobolectricTestRunner::class)
class UiSettingsOnStandInTest {

    @get:Rule
    val host = AppHost()
    private val context: Context get() = host.app
    private val server get() = host.server
    private val controller get() = host.controller

    /** GET through the app's backend connection (trust and pins as for every backend call). */
    private fun fetch(url: String): Pair<Int, String> {
        val c = AppDataManager.instance.getNormalNetworkHelper().openUrlConnection(URL(url), "test")!!
        val status = c.responseCode
        val body = (if (status < 400) c.inputStream else c.errorStream).bufferedReader().use { it.readText() }
        return status to body
    }

    /** The engine config registered with the backend switches the out-of-box launcher wizard on. */
    @Test
    fun registeredEngineConfigMakesTheUiRunTheOutOfBoxWizard() {
        val ui = UiConfigImpl(context, controller.igniteConfig)
        assertEquals(IgniteLifecycle.OTHER, ui.getLifecycle())

        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), controller).registerConfig())

        assertEquals(1, server.received("/GetIgniteConfig").size)
        assertEquals("OOBE", ui.wizardFlowType())
        assertEquals(IgniteLifecycle.OOBE, ui.getLifecycle())
        assertEquals(server.baseUrl() + "/pages/mba-app-info", controller.igniteConfig.mbaAppInfoBaseUrl())
    }

    /** A device on a carrier's SIM gets that carrier's config entry, with the interval wizard's current window. */
    @Test
    fun carrierDeviceGetsItsCarriersConfigWithTheCurrentIntervalWizardWindow() {
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), controller).registerConfig())

        assertTrue(server.received("/GetIgniteConfig")[0].body.contains("\"mccmnc\":\"310260\""))
        val window = UiConfigImpl(context, controller.igniteConfig).intervalWizardCurrentWindow()!!
        assertEquals("Window1", window.currentWindowName)
        assertTrue(System.currentTimeMillis() in window.currentWindowFromDate!!..window.currentWindowToDate!!)
        assertTrue(window.currentWindowAppListWebviewUrl!!.startsWith(server.baseUrl() + "/pages/wizard-v3"))
        assertEquals(3, controller.igniteConfig.showWizardIntervalMonths())
    }

    /** The UI's locale-config task stores the texts of the device's language; its page links open on the stand-in. */
    @Test
    @Config(qualifiers = "fr-rFR")
    fun localeConfigTaskGivesTheScreensTheirTextsAndPageLinks() {
        TaskManager.getInstance(IgniteController.QUEUE_BACKGROUNDED_TASKS)
            .post(TaskInfo(960000, LocaleConfigPersistentRequestTaskWorker::class.java, TaskRetryLogic.Builder().build()))
        idleUntil { LocaleConfigHelper(context).configuredLocaleOptions.isLocaleConfigReceived }

        assertTrue(server.received("/GetLocaleConfig")[0].body.contains("\"requestedLanguage\":\"fr-FR\""))
        val texts = LocaleConfigResources(context, LocaleConfigHelper(context).configuredLocaleOptions)
        assertEquals("Applications recommandées", texts.resAppTitle)
        val terms = fetch(texts.resTermsAndConditionsUrl)
        assertEquals(200, terms.first)
        assertTrue(terms.second.contains("<html lang=\"fr\">"))
    }

    /** The UI's app-list-config task stores the options that name the web wizard; its page shows the apps the app lists. */
    @Test
    fun appListConfigTaskPointsTheWebWizardAtAPageOfTheListedApps() {
        // the engine config (registered first, as at start-up) lets the backend configure the app list
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), controller).registerConfig())
        TaskManager.getInstance(IgniteController.QUEUE_BACKGROUNDED_TASKS)
            .post(TaskInfo(950000, AppListPersistentRequestTaskWorker::class.java, TaskRetryLogic.Builder().build()))
        idleUntil { AppListHelper.getInstance(context).configuredAppListOptions?.isConfigReceived == true }

        val options = AppListHelper.getInstance(context).configuredAppListOptions
        val page = fetch(Uri.parse(options.appListWebViewBaseUrl).buildUpon()
            .appendQueryParameter("lang", "en").appendQueryParameter("aud", "ExampleCarrier")
            .appendQueryParameter("isRTL", "false").appendQueryParameter("deviceState", "app_list")
            .appendQueryParameter("appList", "[\"com.example.weatherly\"]").build().toString())
        assertEquals(200, page.first)
        assertTrue(page.second.contains("Weatherly"))
        assertFalse(page.second.contains("Quick Notes"))
        assertTrue(page.second.contains("Ignite.isLoaded()"))
    }

    /** A Delivers deep link is resolved to its campaign's app by the ad server named in the app's resources. */
    @Test
    fun deliversDeepLinkIsResolvedByTheAdServer() {
        val handled = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                handled.add(intent)
            }
        }, IntentFilter(DeepLinkHandledBroadcastReceiver.ACTION_DEEPLINK_HANDLED))

        DeeplinkActivityUtils.handleIntent("""{"campaignId":"cmp-102","siteId":"site-1","sessionId":"s-7"}""")
        idleUntil { handled.isNotEmpty() }

        assertTrue(server.received("/adserver/campaigns")[0].query.contains("flows=delivers"))
        assertEquals(DeeplinkActivityUtils.STATUS_HANDLED, handled[0].getIntExtra(DeepLinkHandledBroadcastReceiver.DEEP_LINK_STATUS_CODE, -1))
        val campaign = Gson().fromJson(handled[0].getStringExtra(DeepLinkHandledBroadcastReceiver.CAMPAIGN_KEY), AdServerCampaign::class.java)
        assertEquals("com.example.quicknotes", campaign.packageName)
        assertTrue(campaign.clickProxyURL.contains("/track/kochava/"))
        assertTrue(fetch(campaign.dtPrivacyPolicyUrl).second.contains("Quick Notes privacy policy"))
    }
}
