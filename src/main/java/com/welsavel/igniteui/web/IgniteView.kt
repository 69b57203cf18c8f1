/*
 * Wraps an IgniteWebView with a pluggable client. start hands the view and URL to the client,
 * which decides how to load the page, while the other methods push data into the page. Font-size
 * changes go to IgniteUI.loadDeviceConfiguration as a JSON object. Back presses are posted to the
 * view and then run IgniteUI.onBackPressed() in the page.
 */
package com.welsavel.igniteui.web

import android.content.Context
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.web.api.IgniteWebApi
import com.google.gson.Gson
import com.google.gson.JsonObject

@StabilityInferred(parameters = 0)
open class IgniteView (
    val context: Context,
    private val igniteWebViewClient: IgniteWebViewClientInterface
) {
    val view = IgniteWebView(context)

    constructor(
        context: Context,
        igniteWebViewClient: IgniteWebViewClientInterface,
        appListHelper: AppListHelper
    ) : this(context, igniteWebViewClient) {
        view.setAppListHelper(appListHelper)
    }

    fun onAccessibilityFontSizeChanged(textZoom : Int) {
        Logger.d(TAG + " sending device configuration to webview")
        // Example: textZoom 120 is serialized as {"textZoom":120} and sent as the only argument.
        val array = arrayOf("")
        val textZoomConfig = JsonObject()
        textZoomConfig.addProperty("textZoom", textZoom)
        array[0] = Gson().toJson(textZoomConfig)
        view.sendObjectsToWeb("IgniteUI.loadDeviceConfiguration", *array)
    }

    fun onBackPressed() {
        Logger.d(TAG + " sending back press to webview")
        // Posting puts the script on the view's message queue, so it runs on the UI thread even
        // when this is called from elsewhere.
        view.post{ dispatchBackPress(this) }
    }

    fun setPageTimeout(length: Int) {
        view.setPageTimeout(length)
    }

    fun start(url:String) {
        igniteWebViewClient.start(context, view, url)
    }

    companion object {
        /**
         * The tag comes from IgniteWebApi rather than this class, so log lines appear under that
         * name.
         */
        val TAG = IgniteWebApi::class.java.simpleName
        private fun dispatchBackPress(v: IgniteView) {
            val script = "IgniteUI.onBackPressed()"
            v.view.evaluateJavascript(script) { s: String -> onEvaluationResult(s) }
        }

        // The result of the back press script is not used.
        private fun onEvaluationResult(s: String) {

        }
    }
}
