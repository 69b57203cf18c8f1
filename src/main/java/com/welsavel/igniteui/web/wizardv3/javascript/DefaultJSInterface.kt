package com.welsavel.igniteui.web.wizardv3.javascript

import android.content.Context
import android.webkit.JavascriptInterface
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.web.wizardv3.BaseWebView
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Base of the wizard pages' "Ignite" interface: JSON answers, the web view to call back into, and
 * the app state changes a page can ask for.
 */
open class DefaultJSInterface(val context: Context) : JSInterface {

    companion object {
        private val LOG_TAG = "[${DefaultJSInterface::class.simpleName}]"
        const val ERROR_NOT_READY = "Interface is not attached to a web view"
        const val LOAD_DEVICE_CONFIGURATION_JS_METHOD = "loadDeviceConfiguration"
        private const val TEXT_ZOOM_KEY = "textZoom"
    }

    val jsonParser: Gson = Gson()

    lateinit var webView: BaseWebView
        private set

    override fun setWebView(webView: BaseWebView) {
        this.webView = webView
    }

    /**
     * Runs [block] only once a web view is attached; before that the page gets an error status.
     */
    fun ifReady(block: () -> String): String {
        return if (::webView.isInitialized) {
            block()
        } else {
            Logger.d("$LOG_TAG call before the web view was attached")
            jsonParser.toJson(JSStatus.Error(ERROR_NOT_READY))
        }
    }

    open fun stopAppStateChanges() {}

    open fun startAppStateObserver() {}

    @JavascriptInterface
    open fun startAppStateChanges(): String = ifReady {
        startAppStateObserver()
        jsonParser.toJson(JSStatus.Success())
    }

    /**
     * Tells the page the device text zoom in percent, e.g. IgniteUI.loadDeviceConfiguration({"textZoom":120}).
     */
    fun sendDeviceTextZoomToWeb(textZoom: Int) {
        val configuration = JsonObject().apply { addProperty(TEXT_ZOOM_KEY, textZoom) }
        webView.enqueueJavascript(
            "${BaseWebView.IGNITE_UI_NAMESPACE}.$LOAD_DEVICE_CONFIGURATION_JS_METHOD(${jsonParser.toJson(configuration)})"
        )
    }
}
