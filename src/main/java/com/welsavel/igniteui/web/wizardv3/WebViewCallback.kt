package com.welsavel.igniteui.web.wizardv3

/**
 * Lets the host decide about a link the page opens (already upgraded to https). True means the
 * host handled it and the web view does not load it.
 */
interface WebViewCallback {
    fun shouldOverrideUrlLoading(url: String): Boolean
}
