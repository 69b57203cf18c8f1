package com.welsavel.igniteui.web.wizardv3

import android.net.http.SslError
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/*
 * The page load steps BaseWebView runs through runIfNotLoaded, so they act only while the current
 * load has not completed. Each runs on the UI thread, where the load state may be set.
 */

/**
 * A load began: the state becomes Progress.
 */
internal class OnPageStarted(private val webView: BaseWebView) : () -> Unit {
    override fun invoke() {
        webView.urlLoadStateData.value = Response.Progress
    }
}

/**
 * A load ended. Unless an error was reported for it, the page counts as loaded: the state becomes
 * Success and later callbacks for this load are ignored.
 */
internal class OnPageFinished(private val webView: BaseWebView, private val url: String?) : () -> Unit {
    override fun invoke() {
        if (webView.urlLoadStateData.value !is Response.Failure) {
            webView.loadedFlag.set(true)
            webView.urlLoadStateData.value = Response.Success(Unit)
        }
    }
}

/**
 * Only an error of the page itself fails the load; a failed image or script of the page does not.
 */
internal class OnReceivedError(
    private val webView: BaseWebView,
    private val request: WebResourceRequest?,
    private val error: WebResourceError
) : () -> Unit {
    override fun invoke() {
        if (request == null || request.isForMainFrame) {
            webView.reportUrlLoadErrorMessage(request?.url?.toString(), error.description?.toString())
        }
    }
}

internal class OnReceivedHttpError(
    private val webView: BaseWebView,
    private val request: WebResourceRequest?,
    private val errorResponse: WebResourceResponse?
) : () -> Unit {
    override fun invoke() {
        if (request == null || request.isForMainFrame) {
            webView.reportUrlLoadErrorMessage(
                request?.url?.toString(),
                "HTTP ${errorResponse?.statusCode} ${errorResponse?.reasonPhrase.orEmpty()}".trim()
            )
        }
    }
}

internal class OnReceivedSslError(
    private val webView: BaseWebView,
    private val view: WebView?,
    private val error: SslError?
) : () -> Unit {
    override fun invoke() {
        webView.reportUrlLoadErrorMessage(error?.url ?: view?.url, error?.toString())
    }
}

/**
 * While the page is still coming in (and nothing failed) the state is Progress.
 */
internal class OnProgressChanged(private val progress: Int, private val webView: BaseWebView) : () -> Unit {
    override fun invoke() {
        val state = webView.urlLoadStateData.value
        if (progress < 100 && state !is Response.Failure && state !is Response.Progress) {
            webView.urlLoadStateData.value = Response.Progress
        }
    }
}
