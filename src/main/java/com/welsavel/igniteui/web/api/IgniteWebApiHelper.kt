package com.welsavel.igniteui.web.api

import com.welsavel.igniteui.web.IgniteWebValue
import com.welsavel.igniteui.web.IgniteWebView

/**
 * Answers a page's callback with an error instead of data: the callback gets {"Error":"<message>"}.
 */
class IgniteWebApiHelper(private val webView: IgniteWebView) {

    private class ErrorResponse(val error: String)

    /**
     * Nothing is sent when the callback is not a JavaScript function.
     */
    fun sendErrorToCallback(callback: String, message: String) {
        val webValue = IgniteWebValue(callback)
        if (webValue.isValid && webValue.isFunction) {
            webValue.callFunction(webView, ErrorResponse(message))
        }
    }
}
