package com.welsavel.igniteui.web.api

import android.content.Context
import android.webkit.JavascriptInterface
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.web.IgniteWebView

/**
 * Base of the "Ignite" JavaScript interfaces of the app's own pages: the page can send engine
 * events, ask whether an app is installed, open it, and close the screen (event 700950, which the
 * hosting screen listens for).
 */
open class IgniteWebApi(val context: Context, private val igniteWebView: IgniteWebView) {

    companion object {
        val TAG = "[${IgniteWebApi::class.java.simpleName}]"
        const val EVENT_CLOSE = 700950
    }

    val igniteConnector: IgniteConnector = IgniteConnector.getInstance(context)

    @JavascriptInterface
    fun close() {
        Logger.d("$TAG close")
        igniteConnector.sendEvent(EVENT_CLOSE)
    }

    @JavascriptInterface
    fun sendEvent(eventCode: Int) {
        Logger.d("$TAG sendEvent $eventCode")
        igniteConnector.sendEvent(eventCode)
    }

    @JavascriptInterface
    fun isAppInstalled(packageName: String): Boolean =
        IgniteConnectorImpl.isAppInstalled(context, packageName)

    /**
     * False when the app is not installed.
     */
    @JavascriptInterface
    fun openApplication(packageName: String): Boolean {
        if (!IgniteConnectorImpl.isAppInstalled(context, packageName)) {
            return false
        }
        IgniteConnectorImpl.launchPackage(context, packageName)
        return true
    }
}
