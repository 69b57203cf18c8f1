package com.welsavel.igniteui.web.wizardv3.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.util.AfterWizardHelper
import com.welsavel.igniteui.web.wizardv3.BaseWebView
import com.welsavel.igniteui.web.wizardv3.DtWebView
import com.welsavel.igniteui.web.wizardv3.Millis
import com.welsavel.igniteui.web.wizardv3.Response
import com.welsavel.igniteui.web.wizardv3.WebViewCallback
import com.welsavel.igniteui.web.wizardv3.handleMailTo
import com.welsavel.igniteui.web.wizardv3.javascript.WizardJSInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The v3 web wizard (dynamic FOTA, ODFE and interval lists): posts the device's BaseRequest to the
 * wizard page of the list type and lets the page install, cancel and open apps through the
 * "Ignite" JavaScript interface (WizardJSInterface). External links open in a bottom sheet.
 */
@AndroidEntryPoint
class WizardActivity : Hilt_WizardActivity() {

    @Inject
    lateinit var viewModel: WizardViewModel

    @Inject
    lateinit var afterWizardHelper: AfterWizardHelper

    private lateinit var webView: BaseWebView

    companion object {
        private val TAG = "[${WizardActivity::class.java.simpleName}]"
        const val EXTRA_LIST_TYPE = "listType"
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_IS_OOBE = "isOobe"

        /** A page that has not loaded after this long fails the wizard. */
        private const val PAGE_TIMEOUT_MILLIS = 30_000L

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, listType: Int, sessionId: String? = null, isOobe: Boolean = false): Intent =
            Intent(context, WizardActivity::class.java).apply {
                putExtra(EXTRA_LIST_TYPE, listType)
                putExtra(EXTRA_SESSION_ID, sessionId)
                putExtra(EXTRA_IS_OOBE, isOobe)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.isOobe = intent.getBooleanExtra(EXTRA_IS_OOBE, false)
        viewModel.listType = intent.getIntExtra(EXTRA_LIST_TYPE, 0)
        intent.getStringExtra(EXTRA_SESSION_ID)?.let { viewModel.sessionId = it }
        Logger.d("$TAG onCreate listType: ${viewModel.listType}, oobe: ${viewModel.isOobe}")

        viewModel.setOnClose { finishAndRemoveTask() }
        viewModel.startListeningToNetworkConnectivity(applicationContext)

        webView = BaseWebView(
            this,
            WizardJSInterface(this, viewModel),
            object : WebViewCallback {
                override fun shouldOverrideUrlLoading(url: String): Boolean {
                    val uri = Uri.parse(url)
                    if (uri.scheme == "mailto") {
                        webView.handleMailTo(this@WizardActivity, uri)
                        return true
                    }
                    return false
                }
            },
            Millis(PAGE_TIMEOUT_MILLIS)
        )
        setContent { DtWebView(webView) }

        webView.urlLoadState().observe(this) { state ->
            if (state is Response.Failure) {
                Logger.d("$TAG wizard page failed: ${state.error}")
                closeWithReminder()
            } else if (state is Response.Success) {
                // The page is new, so it gets the text zoom even when the zoom did not change.
                viewModel.accessibilityTextZoom = 0
                viewModel.notifyWebViewIfFontSizeChanged(webView)
            }
        }
        viewModel.wizardInfoResponse().observe(this) { response ->
            when (response) {
                is Response.Success -> webView.load(response.data.webViewUrl, response.data.postData)
                is Response.Failure -> {
                    Logger.d("$TAG no wizard to show: ${response.error}")
                    closeWithReminder()
                }
                else -> {}
            }
        }
        viewModel.getWizardInfo()
    }

    /** The wizard could not be shown: the user is reminded of it later. */
    private fun closeWithReminder() {
        viewModel.scheduleReminderNotification()
        viewModel.completeWizard()
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.getHideSystemUI() && !afterWizardHelper.isStatusBarNavBarhidden()) {
            afterWizardHelper.hideSystemUI(this)
        }
        // The user may have changed the font size while away from the page.
        if (webView.urlLoadState().value is Response.Success) {
            viewModel.notifyWebViewIfFontSizeChanged(webView)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        viewModel.disableAppStateChanges()
        viewModel.setOnClose {}
        webView.destroy()
        super.onDestroy()
    }
}
