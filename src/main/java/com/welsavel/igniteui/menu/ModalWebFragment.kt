/*
 * Shows one URL, passed in the argument bundle by newInstance, in a WebView built in code and
 * placed under a centred spinner in a FrameLayout. The WebViewClient shows and hides the spinner
 * as pages start and finish, and it keeps only http and https navigation in the view.
 * onViewCreated loads the URL or restores saved history, and onSaveInstanceState saves that
 * history. onDestroyView destroys the WebView and clears the webView field, which goBack also
 * reads.
 */
package com.welsavel.igniteui.menu

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.welsavel.igniteui.web.WebViewHelper
import dagger.hilt.android.AndroidEntryPoint

/**
 * The web page of a ModalActivity, with a progress indicator while it loads. Web links stay in the
 * page; mailto: and other links open in the app that handles them.
 */
@AndroidEntryPoint
class ModalWebFragment : Hilt_ModalWebFragment() {

    companion object {
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(url: String): ModalWebFragment =
            ModalWebFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val progressBar = ProgressBar(context)
        val page = WebView(context).apply {
            // The page's scripts and DOM storage are enabled, and local file access is turned off.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = false
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    progressBar.visibility = View.GONE
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // request.url is read nullably. A null scheme fails both checks below and goes
                    // to WebViewHelper like any mailto: link.
                    val scheme = request.url?.scheme
                    if (scheme == "http" || scheme == "https") {
                        // Returning false lets the WebView load the link itself, so it joins this
                        // page's history and goBack can return to it.
                        return false
                    }
                    WebViewHelper.handleUrlOrMailInLink(context, request.url?.toString())
                    // Returning true cancels the navigation in the WebView, whatever the helper
                    // did with the link.
                    return true
                }
            }
        }
        // The field is null before onCreateView and after onDestroyView; every reader uses ?. or
        // an early return.
        webView = page
        return FrameLayout(context).apply {
            addView(page, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the url argument is missing, nothing is loaded and the page stays blank.
        val url = requireArguments().getString(ARG_URL) ?: return
        if (savedInstanceState == null) {
            webView?.loadUrl(url)
        } else if (webView?.restoreState(savedInstanceState) == null) {
            webView?.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the back/forward list in the fragment state, which onViewCreated restores on
        // recreation.
        webView?.saveState(outState)
    }

    /**
     * Steps back in the page history; false when there is nothing to go back to.
     */
    fun goBack(): Boolean {
        val page = webView ?: return false
        if (!page.canGoBack()) {
            return false
        }
        page.goBack()
        return true
    }

    override fun onDestroyView() {
        // The WebView lives only as long as the view. After this, goBack returns false until a new
        // view is created.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
