/*
 * Shows one app's privacy policy in a WebView, under a toolbar with the app's icon and name, all
 * taken from the intent extras that showScreen writes. onCreate creates the timeout helper before
 * initViews and initWebView, because the WebViewClient callbacks and onBackPressed call the helper
 * without checking it. Each page start clears the helper's progress, restarts its timer and shows
 * the spinner. Each page finish hides the spinner and reports to the helper. Link clicks go to the
 * helper only while its isHandlingLinks flag is set. Back first steps through the WebView's
 * history before closing the screen.
 */
package com.welsavel.igniteui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.igniteui.R
import com.welsavel.igniteui.util.AfterWizardHelper
import com.welsavel.igniteui.util.Utils
import com.welsavel.igniteui.web.wizard.AppPrivacyPolicyWebViewHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PrivacyPolicyActivity : Hilt_PrivacyPolicyActivity() {

    @Inject
    lateinit var afterWizardHelper: AfterWizardHelper

    private lateinit var webView: WebView

    private lateinit var appPrivacyPolicyWebViewHelper: AppPrivacyPolicyWebViewHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        // The helper gets the timeout and two callbacks; the second one checks isInitialized
        // because webView is assigned only later, in initWebView, and then it swaps the page for a
        // local timeout page.
        appPrivacyPolicyWebViewHelper = AppPrivacyPolicyWebViewHelper(
            applicationContext,
            URL_LOADING_TIMEOUT_SECONDS,
            {
                // Nothing to do when loading finishes in time
            },
            {
                if (::webView.isInitialized) {
                    webView.stopLoading()
                    loadTimeOutErrorPage()
                }
            }
        )
        initViews(intent)
        initWebView(intent)
    }

    companion object {
        private const val TAG = "PrivacyPolicyActivity:"
        const val INTENT_KEY_APP_NAME = "appName"
        const val INTENT_KEY_APP_ICON_URL = "appIconUrl"
        const val INTENT_KEY_PRIVACY_POLICY_URL = "privacyPolicyUrl"

        /**
         * Passed to the helper as a count of seconds, so a page that is still loading after 30
         * seconds is replaced by the error page.
         */
        private const val URL_LOADING_TIMEOUT_SECONDS = 30

        /**
         * This function used to show the policy screen
         *
         */
        fun showScreen(
            context: Context,
            applicationName: String,
            privacyUrl: String,
            iconUrl: String?
        ) {
            // iconUrl may be null; loadToolbarIcon then finds no URL and hides the icon view.
            val intent = Intent(context, PrivacyPolicyActivity::class.java)
            intent.putExtra(INTENT_KEY_APP_NAME, applicationName)
            intent.putExtra(INTENT_KEY_APP_ICON_URL, iconUrl)
            intent.putExtra(INTENT_KEY_PRIVACY_POLICY_URL, privacyUrl)
            context.startActivity(intent)
        }
    }

    /**
     * Nullable because findViewById returns null when the layout has no such view;
     * loadingIndicatorVisibility checks for that.
     */
    private fun getLoadingIndicator(): ProgressBar? {
        return findViewById(R.id.loadingIndicator)
    }

    private fun initViews(intent: Intent) {
        val backButton = findViewById<ImageView>(R.id.backButton)
        val appIcon = findViewById<ImageView>(R.id.appIcon)
        val appTitle = findViewById<TextView>(R.id.appTitle)
        backButton.setOnClickListener {
            // This takes the same action as though the user had clicked the
            // physical Back button of the phone.
            onBackPressed()
        }
        loadToolbarIcon(appIcon)
        appTitle.text = intent.getStringExtra(INTENT_KEY_APP_NAME)
        // The content description repeats the title so that screen readers announce the app name.
        appTitle.contentDescription = intent.getStringExtra(INTENT_KEY_APP_NAME)
    }

    private fun initWebView(intent: Intent) {
        webView = findViewById(R.id.privacyPolicyWebView)
        val originalUrlToLoad = intent.getStringExtra(INTENT_KEY_PRIVACY_POLICY_URL)
        // A null extra becomes an empty string only so that the HTTPS check can run; the check on
        // the original value below still blocks the load.
        val urlToLoad = Utils.ensureUrlIsHttps(originalUrlToLoad ?: "")
        debug(
            "$TAG loading app privacy policy." +
                " Original URL is $originalUrlToLoad," +
                " checked URL to load is $urlToLoad"
        )
        // With a null or empty URL, nothing is configured or loaded and the timeout helper is
        // never started, so the WebView stays blank.
        if (!originalUrlToLoad.isNullOrEmpty()) {
            // JavaScript, pop-up windows and DOM storage are turned on for the policy page, while
            // file access is turned off.
            webView.settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                allowFileAccess = false
                domStorageEnabled = true
            }
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    debug("$TAG onPageFinished")
                    loadingIndicatorVisibility(false)
                    appPrivacyPolicyWebViewHelper.isWebLoadedDone()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    debug("$TAG onPageStarted")
                    // Progress is cleared before the timer restarts, so each navigation is timed
                    // from its own start.
                    appPrivacyPolicyWebViewHelper.clearLoadingProgress()
                    // Restart the loading timeout, e.g. when the user reloads the page.
                    appPrivacyPolicyWebViewHelper.start(webView)
                    loadingIndicatorVisibility(true)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest
                ): Boolean {
                    // Returning false lets the WebView load the link itself; otherwise the
                    // helper's result decides whether the load is taken over.
                    return if (appPrivacyPolicyWebViewHelper.isHandlingLinks) {
                        appPrivacyPolicyWebViewHelper.handleLink(webView, request)
                    } else {
                        false
                    }
                }
            }
            // The timer starts before loadUrl so that the first load is covered even before
            // onPageStarted fires.
            appPrivacyPolicyWebViewHelper.start(webView)
            webView.loadUrl(urlToLoad)
        }
    }

    /**
     * webView.url is read into the message before about:blank is loaded, so the page names the URL
     * that timed out.
     */
    private fun loadTimeOutErrorPage() {
        val html = "<html><body>" +
            "<h1>Webpage not available</h1>" +
            "<p>The webpage at ${webView.url}" +
            " could not be loaded because: " +
            "<br> net::ERR_CONNECTION_TIMED_OUT <br>" +
            "</p></body></html>"
        // Clearing history removes the earlier pages from the WebView's back stack before the
        // error page is shown.
        webView.clearHistory()
        webView.loadUrl("about:blank")
        webView.loadDataWithBaseURL(
            null, // null or empty string will use default base URL about:blank
            html,
            "text/html",
            "UTF-8",
            null
        )
        webView.invalidate()
    }

    /**
     * The icon is hidden when there is no URL and also when Picasso fails to load it; on success
     * it stays visible.
     */
    private fun loadToolbarIcon(appIcon: ImageView) {
        val appIconUrl = intent.getStringExtra(INTENT_KEY_APP_ICON_URL)
        if (!appIconUrl.isNullOrEmpty()) {
            Picasso.get()
                .load(Utils.ensureUrlIsHttps(appIconUrl))
                .into(appIcon, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {
                        appIcon.visibility = View.GONE
                    }
                })
        } else {
            appIcon.visibility = View.GONE
        }
    }

    /**
     * The view is written only when its visibility differs from the wanted one, and nothing
     * happens if the layout has no indicator.
     */
    private fun loadingIndicatorVisibility(shouldBeVisible: Boolean) {
        val anticipatedVisibility = if (shouldBeVisible) View.VISIBLE else View.GONE
        val loadingIndicator = getLoadingIndicator()
        if ((loadingIndicator != null) &&
            (loadingIndicator.visibility != anticipatedVisibility)
        ) {
            loadingIndicator.visibility = anticipatedVisibility
        }
    }

    /**
     * Progress is cleared on every back press; if the WebView has history, Back goes to the
     * previous page instead of closing the activity.
     */
    override fun onBackPressed() {
        appPrivacyPolicyWebViewHelper.clearLoadingProgress()
        if (::webView.isInitialized && webView.canGoBack()) {
            debug("$TAG onBackPressed() -> webView.goBack()")
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * On every resume the system bars are hidden again unless the helper reports them as already
     * hidden.
     */
    override fun onResume() {
        super.onResume()
        if (!afterWizardHelper.isStatusBarNavBarhidden()) {
            debug("$TAG onResume status bar is not hidden, so hideSystemUI")
            afterWizardHelper.hideSystemUI(this)
        }
    }
}
