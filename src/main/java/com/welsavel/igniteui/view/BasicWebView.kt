package com.welsavel.igniteui.view

import android.content.Context
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.welsavel.ignite.logger.Logger

/**
 * A web view that tells the state of the page it loads: [ViewState.Loading] when a load starts,
 * [ViewState.Success] when the page finished without an error, [ViewState.Error] when the page
 * (not one of its resources) failed. An untrusted certificate cancels the load.
 */
class BasicWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private val state = MutableLiveData<ViewState>()
    private var loadFailed = false

    val viewState: LiveData<ViewState>
        get() = state

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!loadFailed) {
                    state.value = ViewState.Success
                }
                // Cleared when the page ends, not when it starts: the engine can report a failed
                // main page before its page-started callback.
                loadFailed = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame == true) {
                    Logger.d("$TAG onReceivedError: ${request.url} ${error?.errorCode}")
                    val offline = error?.errorCode == ERROR_HOST_LOOKUP || error?.errorCode == ERROR_CONNECT
                    fail(if (offline) ErrorType.NO_NETWORK_CONNECTION else ErrorType.LOADING_FAILED)
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.isForMainFrame == true) {
                    Logger.d("$TAG onReceivedHttpError: ${request.url} ${errorResponse?.statusCode}")
                    fail(ErrorType.LOADING_FAILED)
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Logger.d("$TAG onReceivedSslError: $error")
                handler?.cancel()
                fail(ErrorType.LOADING_FAILED)
            }
        }
    }

    private fun fail(errorType: ErrorType) {
        loadFailed = true
        state.value = ViewState.Error(errorType)
    }

    override fun loadUrl(url: String) {
        loadFailed = false
        state.value = ViewState.Loading
        super.loadUrl(url)
    }

    companion object {
        private const val TAG = "[BasicWebView]"
    }
}
