/*
 * Adds wizard-specific JavaScript calls to IgniteWebApi: the page signals that it has loaded, asks
 * for a reminder notification, and passes impression tracking URLs. Load and reminder requests are
 * forwarded as numeric events through igniteConnector. URL submission is accepted only after
 * isLoaded has run.
 */
package com.welsavel.igniteui.web.wizard

import android.content.Context
import android.webkit.JavascriptInterface
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.web.IgniteWebView
import com.welsavel.igniteui.web.api.IgniteWebApi
import com.google.gson.JsonParseException
import org.json.JSONArray
import org.json.JSONException

/**
 * [IgniteWebApi] exposed to the wizard web page.
 *
 * @param context [context] Context this API runs in
 * @param webView [IgniteWebView] that this [WizardWebApi] is bound to
 *
 */
open class WizardWebApi constructor(
    context: Context,
    val webView: IgniteWebView
) : IgniteWebApi(context, webView) {
    companion object {
        val TAG: String = IgniteWebApi::class.java.simpleName
    }

    /**
     * Set only by isLoaded and never reset, so one load call enables URL submission for the life
     * of this object.
     */
    var isWebLoaded = false
        private set

    @JavascriptInterface
    fun isLoaded(): Boolean {
        isWebLoaded = true
        igniteConnector.sendEvent(600103)
        return true
    }

    @JavascriptInterface
    fun scheduleReminderNotification(): Boolean {
        Logger.d("$TAG Scheduling reminder notification")
        igniteConnector.sendEvent(600162)
        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun sendImpressionTrackingUrls(trackingUrls: String): Boolean {
        if (isWebLoaded) {
            try {
                // A JSON array string such as ["a","b"] adds "a" and then "b". Text that is not an
                // array fails here, before any URL is added, and the call returns false.
                val urlsArray = JSONArray(trackingUrls)
                // The context must be a MainActivity, and the cast is not covered by the
                // JSONException catch.
                val appListHelper =
                    (context as MainActivity).appListHelper
                for (i in 0 until urlsArray.length()) {
                    appListHelper.addImpressionTrackingUrl(urlsArray[i].toString())
                }
            } catch (e: JSONException) {
                Logger.e("$TAG Error: Invalid impression tracking URL to be added")
                return false
            }
        } else {
            Logger.e("$TAG Error: You must call Ignite.isLoaded() first")
            if (!isWebLoaded) {
                return false
            }
        }
        // Only the loaded branch, when parsing succeeds, ends here and returns true.
        return true
    }

}
