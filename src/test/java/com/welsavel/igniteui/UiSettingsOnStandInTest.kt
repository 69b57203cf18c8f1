package com.welsavel.igniteui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.google.gson.Gson
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister
import com.welsavel.igniteui.controller.DeeplinkActivityUtils
import com.welsavel.igniteui.controller.UiConfigImpl
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    /** A device on a carrier's SIM gets that carrier's config entry, with the interval wizard's current window. */
    @Test
    fun carrierDeviceGetsItsCarriersConfigWithTheCurrentIntervalWizardWindow() {
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), controller).registerConfig())

        assertTrue(server.received("/GetIgniteConfig")[0].body.contains("\"mccmnc\":\"310260\""))
        val ui = UiConfigImpl(context, controller.igniteConfig)
        val window = ui.intervalWizardCurrentWindow()!!
        assertEquals("Window1", window.currentWindowName)
        assertTrue(System.currentTimeMillis() in window.currentWindowFromDate!!..window.currentWindowToDate!!)
        assertTrue(window.currentWindowAppListWebviewUrl!!.startsWith(server.baseUrl() + "/pages/wizard-v3"))
        assertEquals(3, controller.igniteConfig.showWizardIntervalMonths())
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
