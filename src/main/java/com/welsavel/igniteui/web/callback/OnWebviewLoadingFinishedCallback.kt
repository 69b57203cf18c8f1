package com.welsavel.igniteui.web.callback

/**
 * Told when an IgniteWebView's page has finished loading.
 */
fun interface OnWebviewLoadingFinishedCallback {
    fun onWebviewLoaded()
}
