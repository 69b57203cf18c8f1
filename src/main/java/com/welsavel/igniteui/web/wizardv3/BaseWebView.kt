/*
 * Subclass of WebView that loads pages on the main thread, sends each load event from its
 * WebViewClient and WebChromeClient to a handler object through runIfNotLoaded, and publishes load
 * failures through urlLoadState. loadUrl and postUrl each reset loadedFlag and start a timeout
 * coroutine. If cancelTimeout has not stopped it first, the coroutine reports TimeoutError on the
 * main thread after timeoutMillis. Links carrying external_link=true are not loaded; their https
 * URL is published through externalUiState, and canGoBack and goBack treat that open external UI
 * as one back step. Scripts go through enqueueJavascript, which posts each statement to the main
 * looper in call order.
 */
package com.welsavel.igniteui.web.wizardv3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.web.wizardv3.javascript.DefaultJSInterface
import com.welsavel.igniteui.web.wizardv3.javascript.JSFunction
import com.welsavel.igniteui.web.wizardv3.javascript.JSInterface

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A timeoutMillis of zero or less turns the load timeout off. A given jsInterface is exposed to
 * page scripts, and callback decides navigations that the client below does not handle itself.
 */
@SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "ViewConstructor")
open class BaseWebView(
    context: Context,
    val jsInterface: JSInterface? = null,
    val callback: WebViewCallback? = null,
    var timeoutMillis: Millis = Millis.ZERO
) : WebView(context) {

    companion object {
        val TAG = BaseWebView::class.simpleName
        /**
         * Query key that, when its value is "true" in any letter case, turns a navigation into an
         * external UI request instead of a page load.
         */
        const val EXTERNAL_LINK_PARAMETER = "external_link"
        const val IGNITE_UI_NAMESPACE = "IgniteUI"
        /**
         * Global JS object that execute(JSFunction) recreates as a holder for the function it
         * runs.
         */
        const val EXECUTION_NAMESPACE = "__execution"
        const val DEFAULT_NAMESPACE = "Ignite"
    }

    /**
     * True only for debuggable builds; it gates WebView content debugging and the JS logging.
     */
    private val debugEnabled: Boolean = context.applicationInfo.flags and
            android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Every load-event handler is gated on this flag through runIfNotLoaded; loadUrl and postUrl
     * reset it to false for each new load.
     */
    internal val loadedFlag = AtomicBoolean(false)
    /**
     * WebView calls must run on its UI thread, so loads and scripts are posted here and can be
     * requested from any thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * LiveData setValue needs the main thread, which is why the timeout switches to
     * Dispatchers.Main before reporting.
     */
    internal val urlLoadStateData = MutableLiveData<Response<Unit>>()
    /**
     * Holds the https URL of an external link awaiting display; null or empty means no external UI
     * is open.
     */
    private val externalUiStateData = MutableLiveData<String?>(null)
    /**
     * cancelTimeout cancels every pending child here at once, including timeouts from earlier
     * loads.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        if (debugEnabled) {
            Logger.d("WebView debug enabled!")
            // This switch is static and applies to every WebView in the process.
            setWebContentsDebuggingEnabled(true)
        }
        initialize()
    }

    /**
     * An open external UI counts as a back step, so the back press reaches goBack, which closes it
     * instead of moving through history.
     */
    override fun canGoBack(): Boolean {
        val loadedOverrideNativeUI = externalUiState().value?.isNotEmpty() ?: false
        return if (loadedOverrideNativeUI) {
            true
        } else {
            super.canGoBack()
        }
    }

    /**
     * With a zero timeout nothing was scheduled, so nothing is cancelled.
     */
    fun cancelTimeout() {
        if (timeoutMillis > Millis(0)) {
            scope.coroutineContext.cancelChildren()
        }
    }

    /**
     * Defines the function on a fresh holder object, calls it, then clears it; the arguments are
     * joined as raw JS. For example, name f with arguments 1 and 2 queues __execution.f(1,2).
     */
    fun execute(function: JSFunction) {
        enqueueJavascript("$EXECUTION_NAMESPACE = {}")
        enqueueJavascript("$EXECUTION_NAMESPACE.${function.name} = ${function.value}")
        enqueueJavascript("$EXECUTION_NAMESPACE.${function.name}(${function.arguments.joinToString(",")})")
        enqueueJavascript("$EXECUTION_NAMESPACE.${function.name} = null")
    }

    /**
     * Each argument is wrapped in single quotes, so ("Ignite", "open", "a", "b") queues
     * Ignite.open('a','b'); with no arguments the prefix and postfix still give Ignite.open('').
     */
    fun execute(namespace: String, methodName: String, vararg stringArguments: String) {
        enqueueJavascript("$namespace.$methodName(${stringArguments.joinToString(separator = "','", prefix = "'", postfix = "'")})")
    }

    fun externalUiState(): LiveData<String?> {
        return externalUiStateData
    }

    /**
     * Results are only logged, and exceptions from evaluateJavascript are logged, not rethrown.
     */
    fun enqueueJavascript(statement: String) {
        if (debugEnabled) Logger.d("JS: $statement")
        handler.post {
            try {
                evaluateJavascript(statement) { value ->
                    if (debugEnabled) Logger.d("JS: $value")
                }
            } catch (ex: Exception) {
                Logger.e("JS: ${ex.message}")
            }
        }
    }

    override fun goBack() {
        // Close the external UI if one is shown
        val loadedOverrideNativeUI = externalUiState().value?.isNotEmpty() ?: false
        if (loadedOverrideNativeUI) {
            // Clearing the state makes canGoBack fall back to the WebView history on the next
            // press.
            externalUiStateData.value = null
        } else {
            super.goBack()
        }
    }

    /**
     * Handlers run only while loadedFlag is false, so events after a load is marked loaded are
     * ignored.
     */
    fun runIfNotLoaded(run: () -> Unit) {
        if (!loadedFlag.get()) {
            run()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initialize() {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        settings.javaScriptEnabled = true
        // Local file access is off; a wide viewport makes the page's viewport meta tag take
        // effect.
        settings.allowFileAccess = false
        settings.domStorageEnabled = true
        settings.useWideViewPort = true

        // The interface gets this view first, then becomes window.Ignite for page scripts.
        jsInterface?.let {
            it.setWebView(this)
            addJavascriptInterface(it, DEFAULT_NAMESPACE)
        }

        // Each callback logs and then passes the event to runIfNotLoaded; the events that end a
        // load cancel the timeout first, so a finished or failed load is not later reported as a
        // timeout.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Logger.d("onPageFinished: $url")
                cancelTimeout()
                runIfNotLoaded(OnPageFinished(this@BaseWebView, url))
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.d("onPageStarted: $url")
                runIfNotLoaded(OnPageStarted(this@BaseWebView))
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                Logger.d("onReceivedError: ${error.errorCode} ${error.description}")
                // A null request counts as main-frame; subresource failures are only logged.
                if (request?.isForMainFrame != false) {
                    cancelTimeout()
                    runIfNotLoaded(OnReceivedError(this@BaseWebView, request, error))
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val statusCode = errorResponse?.statusCode
                val description = errorResponse?.reasonPhrase
                val requestUrl = request?.url
                Logger.d("onReceivedHttpError: [$statusCode, $description], url: $requestUrl")
                // Only main-frame or null requests stop the timeout, but the handler below runs
                // for subresource HTTP errors as well.
                if (request?.isForMainFrame != false) {
                    cancelTimeout()
                }
                runIfNotLoaded(OnReceivedHttpError(this@BaseWebView, request, errorResponse))
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                Logger.d("onReceivedSslError: $error")
                cancelTimeout()
                runIfNotLoaded(OnReceivedSslError(this@BaseWebView, view, error))
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Logger.d("shouldOverrideUrlLoading for ${request?.url}")

                val isExternalUrl = request?.url
                    ?.takeIf { it.isHierarchical }
                    ?.getQueryParameter(EXTERNAL_LINK_PARAMETER).equals("true", true)
                // Null unless the link is external; the URL is upgraded to https.
                val safeUrlString = request?.url?.asHttps()?.toString().takeIf { isExternalUrl }

                if (!safeUrlString.isNullOrEmpty()) {
                    Logger.d("overriding url load because it is an external link")
                    // Publishing the URL opens the external UI, and returning true stops the
                    // WebView from navigating.
                    externalUiStateData.value = safeUrlString
                    return true
                }

                // http URLs are always loaded again over https.
                if (request?.url?.scheme == "http") {
                    request.url?.let { originalUri ->
                        loadUrl(
                            originalUri.asHttps().toString()
                        )
                    }
                    // The http navigation is cancelled because its https copy has been queued
                    // through loadUrl.
                    return true
                }

                // Remaining URLs go to the callback as https strings; a null request passes the
                // text "null". Without a callback the WebView loads the URL itself.
                return callback?.shouldOverrideUrlLoading(request?.url?.asHttps().toString()) ?: false
            }
        }

        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                val isLoaded = loadedFlag.get()
                Logger.d("onProgressChanged: [$view, $newProgress] isLoaded: $isLoaded")
                // Each progress value from 0 to 100 is passed on while the page is not marked
                // loaded.
                runIfNotLoaded(OnProgressChanged(newProgress, this@BaseWebView))
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Returning false leaves console messages to WebView's default handling.
                return false
            }
        }
    }

    /**
     * With postData, its UTF-8 bytes are sent as a POST body; otherwise the URL is loaded with a
     * GET.
     */
    fun load(url: String, postData: String? = null) {
        postData?.let {
            postUrl(url, it.toByteArray())
        } ?: loadUrl(url)
    }

    /**
     * Posting keeps loads ordered with queued scripts; the flag reset lets this page's events
     * through, and the timeout is started.
     */
    override fun loadUrl(url: String) {
        handler.post {
            super.loadUrl(url)
            loadedFlag.set(false)
            scheduleTimeout(url)
        }
    }

    /**
     * Only a DefaultJSInterface forwards the zoom; any other interface, or none, ignores it.
     */
    fun onAccessibilityFontSizeChanged(textZoom: Int) {
        (jsInterface as? DefaultJSInterface)?.sendDeviceTextZoomToWeb(textZoom)
    }

    /**
     * Same steps as loadUrl, except that the flag is reset before the load starts.
     */
    override fun postUrl(url: String, postData: ByteArray) {
        handler.post {
            loadedFlag.set(false)
            super.postUrl(url, postData)
            scheduleTimeout(url)
        }
    }

    /**
     * A failure is written only while the state is Progress or when url equals the page shown now;
     * for example, a late timeout for an older URL is dropped once the state has left Progress.
     * Must run on the main thread.
     */
    fun reportUrlLoadError(url: String?, error: Error) {
        Logger.d("BaseWebView: $url ${error.message}, url = $url")

        // report only while a load is in progress or when the error concerns the current page
        if (urlLoadState().value is Response.Progress || url == this.url) {
            urlLoadStateData.value = Response.Failure(error)
        }
    }

    fun reportUrlLoadErrorMessage(url: String?, message: String?) {
        // A null message becomes "unknown".
        reportUrlLoadError(url, Error(message ?: "unknown"))
    }

    /**
     * Starts only when timeoutMillis is positive; the url is kept so reportUrlLoadError can match
     * it against the page shown later.
     */
    private fun scheduleTimeout(url: String) {
        if (timeoutMillis > Millis(0)) {
            scope.launch {
                delay(timeoutMillis.value)
                withContext(Dispatchers.Main) {
                    reportUrlLoadError(url, TimeoutError)
                }
            }
        }
    }

    /**
     * Read-only view of urlLoadStateData, which is internal, so code in the same module can also
     * write it.
     */
    fun urlLoadState(): LiveData<Response<Unit>> {
        return urlLoadStateData
    }
}
