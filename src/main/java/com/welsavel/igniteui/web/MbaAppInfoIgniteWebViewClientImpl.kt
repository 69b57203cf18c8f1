package com.welsavel.igniteui.web

import android.content.Context
import com.welsavel.ignite.logger.Logger

/**
 * Starts the silently-installed-apps (MBA) page. Each start loads the page afresh, without the
 * history of an earlier page.
 */
class MbaAppInfoIgniteWebViewClientImpl : IgniteWebViewClientInterface {

    private val tag = "[${MbaAppInfoIgniteWebViewClientImpl::class.java.simpleName}] "

    override fun start(context: Context, webView: IgniteWebView, url: String) {
        Logger.d("${tag}starting MBA app info webview")
        webView.resumeTimers()
        webView.clearHistory()
        webView.loadUrl(url)
    }
}
