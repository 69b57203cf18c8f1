package com.welsavel.ignite.attribution

import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welsavel.ignite.attribution.exceptions.AttributionException
import com.welsavel.ignite.logger.Logger
import java.util.Locale

/**
 * Follows one attribution click through its redirects in a WebView, the way a browser would, until
 * it reaches the app's store page: the `referrer` of that store URL is the result. On the way it
 * keeps the URLs it went through ([METADATA_URLS_STARTED]) and the first URL of each MMP
 * ([METADATA_ADJUST_URL], [METADATA_APPSFLYER_URL], ...), and hands them to the callback at each
 * step, so a caller that gives up early still has them.
 *
 * Outcomes: a store URL with a referrer is a success; a store URL without one, another app scheme,
 * or a page that rests without redirecting further ends the click without a referrer (worth a
 * reclick); an HTTP error or a network error of the main page is a failure.
 */
open class AttributionWebViewClient(
    private val callback: AttributionCallback,
    private val request: AttributionRequest?,
) : WebViewClient() {

    private val startTime = System.currentTimeMillis()
    private val urlsStarted = ArrayList<String>()
    private val metadata = HashMap<String, Any>()
    private val handler = Handler(Looper.getMainLooper())
    private var finished = false
    private var restCheck: Runnable? = null

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        url != null && handleUrl(url)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        return handleUrl(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        cancelRestCheck()
        if (url != null && handleUrl(url)) {
            view?.stopLoading()
        }
    }

    /**
     * A page that loaded may still redirect by script or meta refresh; if nothing else starts
     * within [PAGE_REST_MS], the click ended on that page.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (finished) return
        cancelRestCheck()
        val check = Runnable {
            fail(AttributionException("Attribution ended on $url without reaching the store",
                EVENT_CODE_NO_REFERRER, false, true))
        }
        restCheck = check
        handler.postDelayed(check, PAGE_REST_MS)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame != false) {
            fail(AttributionException("Attribution page failed to load: ${error?.description} (${request?.url})",
                EVENT_CODE_PAGE_ERROR, true, false))
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (request?.isForMainFrame != false) {
            val status = errorResponse?.statusCode ?: 0
            val code = if (status in 400..499) EVENT_CODE_HTTP_CLIENT_ERROR else EVENT_CODE_HTTP_SERVER_ERROR
            metadata[METADATA_HTTP_STATUS] = status
            fail(AttributionException("Attribution URL answered HTTP $status (${request?.url})", code, true, false))
        }
    }

    /**
     * @return true when the WebView must not load the URL (the click ends with it)
     */
    private fun handleUrl(url: String): Boolean {
        if (finished) return true
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (urlsStarted.lastOrNull() != url) {
            urlsStarted.add(url)
        }
        Logger.d("$TAG ${request?.packageName}: $url")
        if (scheme == "http" || scheme == "https") {
            noteMmpUrl(uri, url)
        }
        updateMetadata()
        return when {
            isStoreUrl(uri, scheme) -> {
                val referrer = uri.getQueryParameter(PARAM_REFERRER)
                if (referrer.isNullOrEmpty()) {
                    fail(AttributionException("Store reached without a referrer: $url", EVENT_CODE_NO_REFERRER, false, true))
                } else {
                    succeed(referrer)
                }
                true
            }
            scheme == "http" || scheme == "https" -> false
            else -> {
                fail(AttributionException("Attribution left the web for $scheme: without a store URL", EVENT_CODE_NO_REFERRER, false, true))
                true
            }
        }
    }

    private fun noteMmpUrl(uri: Uri, url: String) {
        val where = ((uri.host ?: "") + (uri.path ?: "")).lowercase(Locale.ROOT)
        for ((mmp, key) in MMP_METADATA_KEYS) {
            if (where.contains(mmp) && !metadata.containsKey(key)) {
                metadata[key] = url
            }
        }
    }

    private fun updateMetadata() {
        metadata[METADATA_URLS_STARTED] = ArrayList(urlsStarted)
        metadata[FirstAttributionTaskWorker.METADATA_KEY_ATTRIBUTION_PROCESSING_TIME] = System.currentTimeMillis() - startTime
        callback.setMetadata(HashMap(metadata))
    }

    private fun succeed(referrer: String) {
        if (finished) return
        finished = true
        cancelRestCheck()
        metadata[METADATA_REFERRER] = referrer
        updateMetadata()
        callback.onSuccess(referrer)
    }

    private fun fail(exception: AttributionException) {
        if (finished) return
        finished = true
        cancelRestCheck()
        updateMetadata()
        callback.onFail(exception)
    }

    private fun cancelRestCheck() {
        restCheck?.let { handler.removeCallbacks(it) }
        restCheck = null
    }

    companion object {
        private const val TAG = "[AttributionWebViewClient]"

        const val METADATA_URLS_STARTED = "AttributionUrlsStarted"
        const val METADATA_ADJUST_URL = "AttributionAdjustUrl"
        const val METADATA_APPSFLYER_URL = "AttributionAppsFlyerUrl"
        const val METADATA_KOCHAVA_URL = "AttributionKochavaUrl"
        const val METADATA_SINGULAR_URL = "AttributionSingularUrl"
        const val METADATA_REFERRER = "AttributionReferrer"
        const val METADATA_HTTP_STATUS = "AttributionHttpStatus"

        /** The tracking URL answered 4xx: retrying the same click does not help. */
        const val EVENT_CODE_HTTP_CLIENT_ERROR = 472
        /** The tracking URL answered another error status. */
        const val EVENT_CODE_HTTP_SERVER_ERROR = 1211
        /** The page could not be loaded (no network, host unknown, TLS...). */
        const val EVENT_CODE_PAGE_ERROR = 1212
        /** The click ended without a referrer. */
        const val EVENT_CODE_NO_REFERRER = 1214

        const val PARAM_REFERRER = "referrer"
        const val PAGE_REST_MS = 5_000L

        private val MMP_METADATA_KEYS = linkedMapOf(
            "adjust" to METADATA_ADJUST_URL,
            "appsflyer" to METADATA_APPSFLYER_URL,
            "kochava" to METADATA_KOCHAVA_URL,
            "singular" to METADATA_SINGULAR_URL,
        )

        /**
         * market://details?id=..., or the Play Store's details page on the web.
         */
        @JvmStatic
        fun isStoreUrl(uri: Uri, scheme: String?): Boolean =
            scheme == "market" ||
                ((scheme == "http" || scheme == "https") && uri.host == "play.google.com" &&
                    uri.path?.startsWith("/store/apps/details") == true)
    }
}
