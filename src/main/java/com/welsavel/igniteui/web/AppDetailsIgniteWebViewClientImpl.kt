/*
 * Starts app-details pages by logging, resuming the web view's timers and then loading the given
 * URL, using the context, view and URL passed to start.
 */
package com.welsavel.igniteui.web

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.welsavel.ignite.logger.Logger

@StabilityInferred(parameters = 0)
class AppDetailsIgniteWebViewClientImpl(context: Context) :
    IgniteWebViewClientInterface {

    var TAG =
        "[" + AppDetailsIgniteWebViewClientImpl::class.java.simpleName + "] "

    lateinit var context: Context
    lateinit var webView: IgniteWebView

    override fun start(context: Context, webView: IgniteWebView, url:String) {
        Logger.d("$TAG starting app details webview")
        webView.resumeTimers()
        webView.loadUrl(url)
    }
}
