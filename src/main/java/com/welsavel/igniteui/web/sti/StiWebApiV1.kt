package com.welsavel.igniteui.web.sti

import android.content.Context
import android.webkit.JavascriptInterface
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.web.IgniteWebValue
import com.welsavel.igniteui.web.IgniteWebView
import com.welsavel.igniteui.web.api.IgniteWebApi

/**
 * The "Ignite" JavaScript interface of the STI app-details sheet: the sheet stores the app (and its
 * companions) and the campaign, the page reads them through callbacks, installs the stored apps,
 * and says when it is ready to be shown (event 600161, on which the sheet expands).
 */
class StiWebApiV1(context: Context, private val webView: IgniteWebView) : IgniteWebApi(context, webView) {

    companion object {
        private val LOG_TAG = "[${StiWebApiV1::class.java.simpleName}]"
        const val EVENT_SHOW_WEB_VIEW = 600161
    }

    private val apps = LinkedHashMap<String, AppProductionExtension>()
    private var campaign: AdServerCampaign? = null

    fun storeApp(app: AppProductionExtension) {
        apps[app.packageName] = app
    }

    fun storeCampaign(campaign: AdServerCampaign) {
        this.campaign = campaign
    }

    @JavascriptInterface
    fun isLoaded(): Boolean {
        Logger.d("$LOG_TAG page is loaded")
        igniteConnector.sendEvent(EVENT_SHOW_WEB_VIEW)
        return true
    }

    /** The stored apps, the main app first. */
    @JavascriptInterface
    fun getApps(callback: String) {
        IgniteWebValue(callback).takeIf { it.isValid && it.isFunction }?.callFunction(webView, apps.values.toList())
    }

    @JavascriptInterface
    fun getCampaign(callback: String) {
        val stored = campaign ?: return
        IgniteWebValue(callback).takeIf { it.isValid && it.isFunction }?.callFunction(webView, stored)
    }

    /**
     * Installs a stored app; false for a package the sheet did not store.
     */
    @JavascriptInterface
    fun installApplication(packageName: String): Boolean {
        val app = apps[packageName] ?: return false
        Logger.d("$LOG_TAG installApplication $packageName")
        igniteConnector.downloadApp(app, 0, true, false, true, false)
        return true
    }
}
