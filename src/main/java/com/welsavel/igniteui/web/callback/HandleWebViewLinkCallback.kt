package com.welsavel.igniteui.web.callback

/**
 * Takes the links an IgniteWebView's page opens. True means the link was handled and the web view
 * does not load it.
 */
fun interface HandleWebViewLinkCallback {
    fun handleWebviewLink(url: String?): Boolean
}
