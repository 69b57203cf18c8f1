/*
 * Wraps an Android WebView for the web wizard. The constructor configures the view with JavaScript
 * on, a single window and default caching, and attaches a reporting navigation client and a
 * console-logging chrome client. After that, start() hands the view to the IgniteWebViewClient,
 * which drives the page. Navigation callbacks go to ReportingWebViewClient, which reports
 * main-frame load, HTTP and SSL failures as loading-failed events. It offers link handling to the
 * IgniteWebViewClient only after the client reports the page as loaded. Back presses first walk
 * the WebView history and reach the client only when no history is left.
 */
package com.welsavel.igniteui.web.wizard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.view.util.AppListHelper

/**
 * The JavaScript lint warning is suppressed because the init block enables JavaScript, which the
 * client's evaluateJavascript calls into the page need.
 */
@SuppressLint("SetJavaScriptEnabled")
open class IgniteWebView(
    val context: Context,
    val webView: WebView,
    private val igniteWebViewClient: IgniteWebViewClient,
    private val appListHelper: AppListHelper,
) {
    /**
     * The prefix comes from WebView's simple name, so it reads "[WebView] " and not this class's
     * name.
     */
    private val logTag = "[${WebView::class.java.simpleName}] "

    /**
     * This runs at construction, so the view is configured and both clients are attached before
     * any caller can reach start().
     */
    init {
        // enabled scroll bar
        webView.isVerticalScrollBarEnabled = true

        // enable javascript
        webView.settings.javaScriptEnabled = true

        // single window: new-window requests load in this view
        webView.settings.setSupportMultipleWindows(false)

        // cache mode: LOAD_DEFAULT
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // set our webviewclient
        webView.webViewClient =
            ReportingWebViewClient(
                igniteWebViewClient,
                igniteWebViewClient.isHandlingLinks,
                5,
                1,
                appListHelper
            )

        // console logging
        webView.webChromeClient =
            object : WebChromeClient() {
                // Returning true marks each console message as consumed once it has been logged
                // here.
                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    Logger.d("$logTag${consoleMessage.message()}")

                    return true
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    Logger.d("$logTag webview progress $newProgress from $view")
                }
            }
    }

    fun onAccessibilityFontSizeChanged(textZoom: Int) {
        igniteWebViewClient.onAccessibilityFontSizeChanged(textZoom)
    }

    /**
     * Returns true when the press was consumed by stepping back in the page history. Returns false
     * when there is no history, after the client has forwarded the press to the page.
     */
    fun onBackPressed(): Boolean {
        // if the webview can go back, then go back, otherwise...
        return if (webView.canGoBack()) {
            Logger.d("$logTag webView.canGoBack")
            webView.goBack()
            true
        } else {
            // send back to the client
            igniteWebViewClient.onBackPressed()

            false
        }
    }

    fun start() {
        igniteWebViewClient.start(webView)
    }

    /**
     * Reports failed loads through the reporting facade and answers link overrides by asking the
     * IgniteWebViewClient.
     */
    private class ReportingWebViewClient(
        private val igniteWebViewClient: IgniteWebViewClient,
        private val handleLinks: Boolean,
        private val retryLimit: Int,
        private val retryDelay: Int,
        private val appListHelper: AppListHelper,
    ) : WebViewClient() {
        private val logTag = "[${ReportingWebViewClient::class.java.simpleName}] "
        private var currentUrl: String? = null

        /**
         * Both arguments are optional, and each metadata key is added only when its value is
         * non-null. With nothing passed, the report carries only the helper's generic metadata.
         * The event's source is derived from the helper's current list type.
         */
        private fun reportLoadFailure(
            url: String? = null,
            failure: String? = null,
        ) {
            val metaDataMap = appListHelper.buildGenericMetaData()

            if (failure != null) {
                metaDataMap.put("failure", failure)
            }
            if (url != null) {
                metaDataMap.put("webAppListFailedUrl", url)
            }

            ReportingUtils.getReportingFacade().report(
                MedusaReportingEvent.WebWizardLoadingFailedEvent(
                    appListHelper.createAttributesForReporting(),
                    metaDataMap.toMap(),
                ),
                SourceUtil.getSourceFromListType(appListHelper.getListType()),
            )
        }

        override fun onPageFinished(
            view: WebView?,
            url: String?,
        ) {
            super.onPageFinished(view, url)
            Logger.d("$logTag webview finished loading content")
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?,
        ) {
            super.onPageStarted(view, url, favicon)
            currentUrl = url
            Logger.d("$logTag webview started loading content")
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError,
        ) {
            super.onReceivedError(view, request, error)
            Logger.d("$logTag webview error: $error")
            // This runs for every failing request, subresources included. Only main-frame
            // failures are reported.
            if (request?.isForMainFrame == true) {
                // The main-frame check above passed, so request is non-null and the string is the
                // real request URL.
                reportLoadFailure(
                    url = request?.url.toString(),
                    failure = error.description.toString(),
                )
            }
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse,
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            Logger.d(
                "$logTag webview error: ${errorResponse.reasonPhrase}, statusCode = ${errorResponse.statusCode}",
            )

            // only reporting for main frames
            if (request?.isForMainFrame == true) {
                // Only reasonPhrase is sent as the failure; the status code appears only in the
                // debug log above.
                reportLoadFailure(
                    url = request?.url.toString(),
                    failure = errorResponse.reasonPhrase,
                )
            }
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError,
        ) {
            // The base implementation cancels the load. Unlike the two other error callbacks,
            // every SSL error is reported, with the URL taken from the view because there is no
            // request object.
            super.onReceivedSslError(view, handler, error)
            Logger.d("$logTag webview error: $error")
            reportLoadFailure(
                url = view?.url,
                failure = error.toString(),
            )
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest,
        ): Boolean {
            Logger.d("$logTag shouldOverrideUrlLoading()")
            // see if the link handler wants to handle it
            var handled = false
            // Links are offered to the client only when link handling is on and the page has
            // called isWebLoadedDone(). Before that, or when the client declines, returning false
            // lets the WebView load the URL itself.
            if (handleLinks && igniteWebViewClient.isWebLoaded()) {
                handled = igniteWebViewClient.handleLink(view, request)
            }
            return handled
        }
    }
}
