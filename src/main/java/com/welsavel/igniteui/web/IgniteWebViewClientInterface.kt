package com.welsavel.igniteui.web

import android.content.Context

/**
 * Starts the page of an IgniteView in its IgniteWebView.
 */
interface IgniteWebViewClientInterface {
    fun start(context: Context, webView: IgniteWebView, url: String)
}
