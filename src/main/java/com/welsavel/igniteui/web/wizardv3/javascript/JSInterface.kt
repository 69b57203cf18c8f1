package com.welsavel.igniteui.web.wizardv3.javascript

import com.welsavel.igniteui.web.wizardv3.BaseWebView

/**
 * An object a BaseWebView adds as the page's JavaScript interface. The web view hands itself over
 * before the interface is added, so the interface can call back into the page.
 */
interface JSInterface {
    fun setWebView(webView: BaseWebView)
}
