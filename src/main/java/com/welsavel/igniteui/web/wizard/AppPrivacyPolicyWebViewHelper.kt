package com.welsavel.igniteui.web.wizard

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.welsavel.igniteui.web.WebViewHelper

/**
 * Load timeout and link handling of an app's privacy policy page: a page not loaded after
 * timeoutSeconds runs onTimeout. Web links stay in the page; other links (mailto:, tel:, store
 * links) open in the app that handles them.
 */
class AppPrivacyPolicyWebViewHelper(
    context: Context,
    timeoutSeconds: Int,
    onWebLoaded: Runnable,
    onTimeout: Runnable
) : IgniteWebViewClient(context, null, timeoutSeconds, onWebLoaded, onTimeout) {

    override val isHandlingLinks: Boolean = true

    override fun handleLink(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url?.scheme
        if (scheme == "http" || scheme == "https") {
            return false
        }
        WebViewHelper.handleUrlOrMailInLink(context, request.url?.toString())
        return true
    }
}
