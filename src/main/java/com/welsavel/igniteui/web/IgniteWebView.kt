package com.welsavel.igniteui.web

import android.annotation.SuppressLint
import android.content.Context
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
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.web.callback.HandleWebViewLinkCallback
import com.welsavel.igniteui.web.callback.OnWebviewLoadingFinishedCallback

/**
 * The web view of the app's own pages (IgniteView): JavaScript on, the page's links handed to a
 * [HandleWebViewLinkCallback], the end of the load told to an [OnWebviewLoadingFinishedCallback].
 * A page that fails tells the engine event 700951, one that is still loading after the page timeout
 * event 700952; with an AppListHelper set the failure is also reported.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
open class IgniteWebView(context: Context) : WebView(context) {

    companion object {
        private val TAG = "[${IgniteWebView::class.java.simpleName}] "
        const val EVENT_PAGE_LOAD_ERROR = 700951
        const val EVENT_PAGE_LOAD_TIMEOUT = 700952
    }

    private var appListHelper: AppListHelper? = null
    private var pageTimeoutSeconds = 0
    private var loadedCallback: OnWebviewLoadingFinishedCallback? = null
    private var linkCallback: HandleWebViewLinkCallback? = null
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /** True from the start of a load until it finished, failed or timed out. */
    @Volatile
    private var loading = false

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isVerticalScrollBarEnabled = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        webViewClient = IgniteWebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Logger.d("$TAG${consoleMessage.message()}")
                return true
            }
        }
    }

    fun setAppListHelper(appListHelper: AppListHelper) {
        this.appListHelper = appListHelper
    }

    /**
     * Seconds a page may take to load; 0 (the default) waits for ever. Applies from the next load.
     */
    fun setPageTimeout(seconds: Int) {
        pageTimeoutSeconds = seconds
    }

    fun registerWebviewLoadedCallback(callback: OnWebviewLoadingFinishedCallback) {
        loadedCallback = callback
    }

    fun unregisterWebviewLoadedCallback() {
        loadedCallback = null
    }

    fun registerHandleWebviewLinkCallback(callback: HandleWebViewLinkCallback) {
        linkCallback = callback
    }

    fun unregisterHandleWebviewLinkCallback() {
        linkCallback = null
    }

    /**
     * Runs the script in the page on the UI thread, in the order of the calls; the result is
     * dropped.
     */
    fun executeJavascript(script: String) {
        post { evaluateJavascript(script, null) }
    }

    /**
     * Calls a page function with arguments that are already JavaScript values, e.g.
     * ("IgniteUI.loadDeviceConfiguration", "{\"textZoom\":120}").
     */
    fun sendObjectsToWeb(call: String, vararg args: String) {
        executeJavascript("$call(${args.joinToString(",")})")
    }

    override fun loadUrl(url: String) {
        startLoading(url)
        super.loadUrl(url)
    }

    override fun reload() {
        startLoading(url)
        super.reload()
    }

    override fun destroy() {
        timeoutHandler.removeCallbacksAndMessages(null)
        super.destroy()
    }

    private fun startLoading(url: String?) {
        timeoutHandler.removeCallbacksAndMessages(null)
        loading = true
        if (pageTimeoutSeconds > 0) {
            timeoutHandler.postDelayed({
                if (loading) {
                    Logger.d("${TAG}page did not load in $pageTimeoutSeconds s: $url")
                    stopLoading()
                    loadFailed(url, "timeout", EVENT_PAGE_LOAD_TIMEOUT)
                }
            }, pageTimeoutSeconds * 1000L)
        }
    }

    /**
     * Only the first failure of a load counts; the load is over after it.
     */
    private fun loadFailed(url: String?, failure: String?, event: Int) {
        if (!loading) {
            return
        }
        loading = false
        timeoutHandler.removeCallbacksAndMessages(null)
        appListHelper?.let { helper ->
            val metaData = helper.buildGenericMetaData()
            failure?.let { metaData["failure"] = it }
            url?.let { metaData["webAppListFailedUrl"] = it }
            ReportingUtils.getReportingFacade().report(
                MedusaReportingEvent.WebWizardLoadingFailedEvent(helper.createAttributesForReporting(), metaData),
                SourceUtil.getSourceFromListType(helper.listType)
            )
        }
        Ignite.getDefaultController().eventManager.sendEvent(event)
    }

    private inner class IgniteWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (loading) {
                loading = false
                timeoutHandler.removeCallbacksAndMessages(null)
                Logger.d("${TAG}page loaded: $url")
                loadedCallback?.onWebviewLoaded()
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (request == null || request.isForMainFrame) {
                loadFailed(request?.url?.toString(), error.description?.toString(), EVENT_PAGE_LOAD_ERROR)
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (request?.isForMainFrame == true) {
                loadFailed(request.url?.toString(), "HTTP ${errorResponse?.statusCode}", EVENT_PAGE_LOAD_ERROR)
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // The base implementation cancels the load.
            super.onReceivedSslError(view, handler, error)
            loadFailed(error?.url ?: view?.url, error?.toString(), EVENT_PAGE_LOAD_ERROR)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return linkCallback?.handleWebviewLink(request.url?.toString()) ?: false
        }
    }
}
