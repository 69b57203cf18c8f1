/*
 * Abstract native side of the web wizard page. It arms a load timeout, receives the page's loaded
 * callbacks, and pushes configuration, translations, device settings and back presses into the
 * page as IgniteUI JavaScript calls. start() must run first: it stores the WebView that every send
 * uses and starts the timer on the private handler. isWebLoadedDone() cancels that timer, and
 * loadAllCallDone() posts onWebLoaded on the same handler. Translations arrive asynchronously
 * through LocaleConfigCallback. dispose() drops pending work on both handlers and turns later
 * loaded callbacks into no-ops.
 */
package com.welsavel.igniteui.web.wizard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.annotation.CallSuper

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.event.EventActionEngine
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.concurrent.atomic.AtomicBoolean

/**
 * timeoutSeconds sets how long start() waits before timing out. onWebLoaded and onTimeout are run
 * from the main looper.
 */
abstract class IgniteWebViewClient(
    val context: Context,
    open val viewModel: IgniteViewModel?,
    private val timeoutSeconds: Int,
    private val onWebLoaded: Runnable,
    private val onTimeout: Runnable,
) {
    private var localeConfigCallback = LocaleConfigCallback()

    /**
     * Only LocaleConfigCallback sets this, and nothing resets it; hasLocaleConfig() exposes it.
     */
    private var localeConfigLoaded = false

    /**
     * Only start() assigns this. Each send method reads it inside a posted block, so a send before
     * start() throws UninitializedPropertyAccessException on the main thread.
     */
    protected lateinit var webView: WebView

    var isDisposed = false

    var TAG = IgniteWebViewClient::class.java.simpleName

    var connector: IgniteConnector = IgniteConnector.getInstance(context)

    abstract val isHandlingLinks: Boolean

    // strings
    val JS_BASE_CALL = "IgniteUI"
    private val loadConfigurationCall = "loadConfiguration"
    private val loadTranslationsCall = "loadTranslations"
    private val loadDeviceConfigurationCall = "loadDeviceConfiguration"
    private val onBackPressedCall = "onBackPressed"
    private val textZoomKey = "textZoom"

    /**
     * flag that indicates the loading of the webpage has finished
     */
    private var webLoaded = AtomicBoolean(false)

    /**
     * flag that indicates webpage is completely loaded
     */
    private var webLoadedAll = AtomicBoolean(false)

    /**
     * Set by isWebLoadedDone(). It gates link handling in IgniteWebView, the timeout action, and
     * the immediate sending of translations.
     */
    fun isWebLoaded(): Boolean = webLoaded.get()

    fun isWebLoadedAll(): Boolean = webLoadedAll.get()

    /**
     * This handler carries only the timer and onWebLoaded posts. It is kept apart from mainHandler
     * so clearLoadingProgress() can empty it without dropping queued JavaScript calls.
     */
    private val handler = Handler(Looper.getMainLooper())

    val mainHandler = Handler(Looper.getMainLooper())

    open fun close() {
        Ignite.getDefaultController().eventActionManager.removeCallback(localeConfigCallback)
    }

    @CallSuper
    open fun dispose() {
        Logger.d("$TAG disposing...")

        isDisposed = true

        // Clearing both handlers cancels the timeout, any queued onWebLoaded and any JavaScript
        // call not yet evaluated.
        handler.removeCallbacksAndMessages(null)

        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * allows the subclass to handle a link being loaded
     */
    abstract fun handleLink(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean

    // client side callback that the webpage load is completed
    @CallSuper
    open fun isWebLoadedDone(): Boolean {
        // After dispose the page's callback returns false and leaves webLoaded unset.
        if (isDisposed) {
            Logger.d("$TAG isLoaded ignored - client disposed")
            return false
        }

        Logger.d("$TAG isLoaded called")
        webLoaded.set(true)

        // clear timeout
        clearLoadingProgress()

        return true
    }

    // client side callback that the webpage has completely loaded
    fun loadAllCallDone() {
        Logger.d("$TAG loadAllCallDone called")
        // After dispose the call is ignored. onWebLoaded runs later on the main looper and is dropped
        // if dispose or clearLoadingProgress runs first.
        if (isDisposed) {
            Logger.d("$TAG loadAllCallDone ignored - client disposed")
            return
        }
        webLoadedAll.set(true)

        handler.post(onWebLoaded)
    }

    /**
     * Reports font-size change (aka textZoom) to the web layer.
     *
     * @param textZoom text zoom value to report
     */
    fun onAccessibilityFontSizeChanged(textZoom: Int) {
        // For example, textZoom 120 reaches the page as
        // IgniteUI.loadDeviceConfiguration({"textZoom":120}).
        sendDeviceConfigurationToWeb(textZoom)
    }

    fun onBackPressed() {
        Logger.d("$TAG sending back press to webview")
        // With no arguments the fold yields an empty string, so the page receives
        // IgniteUI.onBackPressed().
        sendStringsToWeb("$JS_BASE_CALL.$onBackPressedCall")
    }

    fun hasLocaleConfig(): Boolean = localeConfigLoaded

    @CallSuper
    open fun start(webView: WebView) {
        this.webView = webView

        // set the timeout timer
        handler.postDelayed(
            {
                Logger.d("$TAG timeout timer expired")
                // The timer fires 1000 × timeoutSeconds ms after start(); for example, 30 seconds
                // becomes 30000 ms. It acts only if the page has not called isWebLoadedDone() yet.
                // It then runs the subclass hook before the constructor's Runnable.
                if (!isWebLoaded()) {
                    Logger.d("$TAG timer expired and loading not finished, calling timeout handler")
                    onTimeout()
                    onTimeout.run()
                }
            },
            1000L * timeoutSeconds,
        )
    }

    open fun onTimeout() {}

    fun sendConfigurationToWeb() {
        Logger.d("$TAG sending config to webview")
        // This cast requires that the client was built with a MainActivity; any other Context
        // throws ClassCastException here.
        val appListOptions =
            (context as MainActivity)
                .appListHelper
                .getConfiguredAppListOptions()

        sendObjectsToWeb(
            "$JS_BASE_CALL.$loadConfigurationCall",
            Gson().toJson(appListOptions),
        )
    }

    /**
     * Sends device configuration (textZoom) to the web layer.
     */
    fun sendDeviceConfigurationToWeb(textZoom: Int) {
        Logger.d("$TAG sending device configuration to webview")

        val configItems =
            JsonObject().apply {
                addProperty(textZoomKey, textZoom)
            }

        sendObjectsToWeb(
            "$JS_BASE_CALL.$loadDeviceConfigurationCall",
            Gson().toJson(configItems),
        )
    }

    fun sendLocalConfigToWeb() {
        Logger.d("$TAG sending locale config to webview")

        // Nothing is sent unless the repo's locale value exists and reports valid options, because
        // a null value fails the == true check.
        if (AndroidApplicationInstance.mainRepo.locale.value?.isLocalConfigOptionsValid == true) {
            val localeConfigItemOptions =
                AndroidApplicationInstance.mainRepo.locale.value?.localeConfigItemOptions

            sendObjectsToWeb(
                "$JS_BASE_CALL.$loadTranslationsCall",
                Gson().toJson(localeConfigItemOptions),
            )
        }
    }

    /**
     * Each argument must already be valid JavaScript, such as a JSON string; "{}" and "[1]" build
     * IgniteUI.x({},[1]). Every two-character backslash-n sequence becomes a backslash followed by
     * a real newline.
     */
    fun sendObjectsToWeb(
        call: String,
        vararg args: String,
    ) {
        // join the arguments without quoting them
        val params: String =
            args.fold("") { all, one ->
                if (all.isEmpty()) one.replace("\\n", "\\\n") else "$all,${one.replace("\\n", "\\\n")}"
            }
        val javaScript = "$call($params)"

        // Evaluation is posted to the main looper, so callers on any thread reach the WebView on
        // its own thread. The empty callback discards the script's result.
        mainHandler.post {
            webView.evaluateJavascript(javaScript) {
            }
        }
    }

    /**
     * For example, arguments a and b produce call('a','b'), with the same newline replacement as
     * sendObjectsToWeb applied inside the quotes.
     */
    fun sendStringsToWeb(
        call: String,
        vararg args: String,
    ) {
        // wrap each argument in single quotes
        val params: String =
            args.fold("") { all, one ->
                if (all.isEmpty()) "'${one.replace("\\n", "\\\n")}'" else "$all,'${one.replace("\\n", "\\\n")}'"
            }
        val javaScript = "$call($params)"

        mainHandler.post {
            webView.evaluateJavascript(javaScript) {
            }
        }
    }

    fun getLocaleConfig() {
        Logger.d("$TAG getting locale config")
        // register for the load complete event
        Ignite.getDefaultController().eventActionManager.registerCallback(localeConfigCallback)

        // The request starts only after registration, so the completion event cannot arrive before
        // the callback listens. A null viewModel passes a null source.
        connector.startGetLocaleConfigRequest(viewModel?.source)
    }

    @CallSuper
    fun clearLoadingProgress() {
        // clear timeout
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Acts only on event 600141. It records that the locale config exists, sends it at once if the
     * page has loaded, and unregisters itself so that later events are ignored. If the page is not
     * loaded yet, only the flag remains for hasLocaleConfig() to report. Returning null supplies
     * no actions for any event.
     */
    private inner class LocaleConfigCallback : EventActionEngine {
        @Synchronized
        override fun actionsForEvent(event: Int): IntArray? {
            // once locale config is loaded, send it to the web if the page is loaded
            when (event) {
                // locale config loaded event
                600141 -> {
                    Logger.d("$TAG locale config is loaded")
                    localeConfigLoaded = true
                    if (isWebLoaded()) {
                        sendLocalConfigToWeb()
                    }

                    Ignite.getDefaultController().eventActionManager.removeCallback(localeConfigCallback)
                }

                else -> {
                    // Nothing to do
                }
            }

            return null
        }
    }
}
