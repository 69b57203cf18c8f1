package com.welsavel.ignite.attribution

import android.webkit.WebView

import com.welsavel.ignite.attribution.exceptions.AttributionException
import com.welsavel.ignite.logger.Logger

import java.util.concurrent.Semaphore

open class AttributionRequestRunnable(
    private val semaphore: Semaphore?,
    private val webView: WebView?,
    private val request: AttributionRequest?,
    private val webViewCallback: AttributionManager.AttributionWebViewCallback
) : Runnable {

    companion object {
        @JvmField
        val logTag = "[${AttributionRequestRunnable::class.java.simpleName}] "
    }

    /**
     * Set by the callback before the semaphore is released, so a thread waiting on the semaphore
     * reads it after the release.
     */
    open var attributionResult: AttributionResult? = null
    open var exception: AttributionException? = null

    fun setEx(e: AttributionException) {
        exception = e
    }

    /**
     * Reads whatever metadata was last stored on the callback through setMetadata.
     */
    fun getMetadata(): Map<String, Any> = callback.getMetadata()

    open val callback: AttributionCallback = object : AttributionCallback() {
        override fun onSuccess(referrer: String) {
            Logger.d(logTag + "onSuccess:")
            // Assigned before the release so a thread waiting on the semaphore sees the result.
            attributionResult = AttributionResult(referrer, getMetadata())
            semaphore?.release()
        }

        override fun setMetadata(metadata: Map<String, Any>) {
            this.metadata = metadata
        }

        override fun onFail(e: AttributionException) {
            setEx(e)
            Logger.d(logTag + "onFail: $exception")
            // A failure still yields a result, with a null referrer and the current metadata, and
            // the exception keeps a reference to it.
            attributionResult = AttributionResult(null, getMetadata())
            e.attributionResult = attributionResult
            semaphore?.release()
            // Runs after the release, so the waiting thread may resume before this report
            // finishes.
            webViewCallback.reportException(
                e,
                metadata
            )
        }
    }

    override fun run() {
        Logger.d(logTag + "run: starting WebView.loadUrl() for app with package name: ${request?.packageName}")
        // With a null WebView no client is attached, so this runnable never triggers the callback
        // or releases the semaphore. A null request or URL attaches the client but loads nothing.
        webView?.let {
            Logger.d(logTag + "run: webview not null for app with package name: ${request?.packageName}")
            it.webViewClient = AttributionWebViewClient(callback, request)
            request?.generateUrl()?.let { url ->
                it.loadUrl(url)
            }
        }
    }
}
