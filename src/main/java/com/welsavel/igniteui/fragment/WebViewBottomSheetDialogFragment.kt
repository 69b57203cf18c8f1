/*
 * Shows a campaign's app-details web page inside a bottom sheet dialog and forwards app download
 * and install progress broadcasts to that page's JavaScript. onViewCreated parses the app and
 * campaign JSON from the fragment arguments, builds an IgniteView whose WebView exposes a
 * StiWebApiV1 object as "Ignite", appends query parameters to the campaign URL and starts loading.
 * When the dialog shows, onDialogShow sizes the sheet and collapses it with zero peek height;
 * expand and reload change its state later. A receiver registered in onResume and unregistered in
 * onPause keeps only broadcasts for the app or its companion apps and posts
 * IgniteUI.onAppStateChange calls to the WebView. A normal dismissal finishes the hosting
 * DeepLinkActivity task, while softDismiss sets a flag so onDismiss leaves it running.
 */
package com.welsavel.igniteui.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.core.text.TextUtilsCompat

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.deeplink.DeepLinkActivity
import com.welsavel.igniteui.delivers.CompanionAppUtils
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.web.AppDetailsIgniteWebViewClientImpl
import com.welsavel.igniteui.web.IgniteView
import com.welsavel.igniteui.web.IgniteWebView
import com.welsavel.igniteui.web.WebViewHelper
import com.welsavel.igniteui.web.callback.HandleWebViewLinkCallback
import com.welsavel.igniteui.web.sti.StiWebApiV1
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Its lateinit fields are filled at different points: the parsed models and igniteView in
 * onViewCreated, and behavior only in onDialogShow. Methods that read them depend on those steps
 * having run first. It also serves as the WebView's link callback.
 */
@Suppress("CyclomaticComplexMethod")
class WebViewBottomSheetDialogFragment : BottomSheetDialogFragment(), HandleWebViewLinkCallback {

    /**
     * Assigned in onViewCreated. The receiver, onDestroy and reload cast its view to
     * IgniteWebView.
     */
    private lateinit var igniteView: IgniteView
    /**
     * Copied from campaign.appDetailsIsFullScreen. When true, the sheet uses MATCH_PARENT height
     * and STATE_EXPANDED in any orientation.
     */
    private var isFullScreen = false
    /**
     * Set only by softDismiss and read by onDismiss, which skips finishing the activity when it is
     * true.
     */
    private var softDismissed = false
    /**
     * Assigned only in onDialogShow, once the Material sheet view exists. expand and reload read
     * it.
     */
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var progressBar: ProgressBar

    private lateinit var igniteWebApiV1: StiWebApiV1
    /**
     * Package names of the app's companion apps, which may include nulls. The receiver also
     * accepts broadcasts for these packages.
     */
    private lateinit var companionAppsPackageName: List<String?>
    private lateinit var app: AppProductionExtension
    private lateinit var campaign: AdServerCampaign
    /**
     * Null when the dialog is not a BottomSheetDialog or has no design_bottom_sheet view. reload
     * resizes it through safe calls, so a null here skips resizing.
     */
    private var bottomSheetView: View? = null

    /**
     * Built from the runtime class's simple name, giving for example
     * "[WebViewBottomSheetDialogFragment]" as a prefix for log lines.
     */
    private val logTag = "[${this::class.java.simpleName}]"
    val TAG: String
        get() = logTag

    companion object {
        private const val ARG_APP = "arg_app"
        private const val ARG_CAMPAIGN = "arg_campaign"
        private const val ARG_IS_DARK_MODE_ENABLED = "arg_is_dark_mode_enabled"

        /**
         * app and campaign are JSON strings; onViewCreated parses them with Gson into
         * AppProductionExtension and AdServerCampaign.
         */
        fun newInstance(app: String, campaign: String, isDarkModeEnabled: Boolean): WebViewBottomSheetDialogFragment {
            return WebViewBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_APP, app)
                    putString(ARG_CAMPAIGN, campaign)
                    putBoolean(ARG_IS_DARK_MODE_ENABLED, isDarkModeEnabled)
                }
            }
        }
    }

    /**
     * Holds the same five actions that the receiver's when block handles, so every delivered
     * broadcast matches one branch.
     */
    private fun createIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()

        intentFilter.run {
            addAction("com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING")
        }
        return intentFilter
    }

    /**
     * Turns each progress broadcast into a JavaScript state-change call on the page. For the main
     * app's finished install, it can also launch the app and dismiss the sheet.
     */
    val appInstalledBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val action = intent?.action
            val packageName = intent?.getStringExtra("package_name")
            // Becomes -1 when the extra is missing, and null when the intent itself is null;
            // either value is passed to the page as text.
            val progress = intent?.getIntExtra("PACKAGE_PROGRESS_PERCENTAGE", -1)
            Logger.d("$TAG Intent: Action $action, PackageName $packageName, Progress $progress")

            // Drops broadcasts for unrelated packages. For example, with app package "a" and
            // companions ["b"], an intent for "c" returns here.
            if (packageName != app.packageName && !companionAppsPackageName.contains(packageName)) return

            val webView = (igniteView.view as IgniteWebView)

            // Each helper sends a state name, the package and the progress as quoted strings. For
            // example, package "x" at 40 becomes
            // IgniteUI.onAppStateChange("PROGRESS_DOWNLOADING","x","40").
            fun onDownloading() {
                webView.executeJavascript(
                    "IgniteUI.onAppStateChange(\"PROGRESS_DOWNLOADING\",\"${packageName}\",\"${progress}\")"
                )
            }

            // Reports PROGRESS_INSTALLING to the page, although the triggering action is
            // PROGRESS_START_INSTALLING.
            fun onInstalling() {
                webView.executeJavascript(
                    "IgniteUI.onAppStateChange(\"PROGRESS_INSTALLING\",\"${packageName}\",\"${progress}\")"
                )
            }

            fun onErrorInstalling() {
                webView.executeJavascript(
                    "IgniteUI.onAppStateChange(\"PROGRESS_ERROR_INSTALLING\",\"${packageName}\",\"${progress}\")"
                )
            }

            fun onInstallDone() {
                Logger.d("$TAG PROGRESS_DONE_INSTALLING ${packageName}")
                webView.executeJavascript(
                    "IgniteUI.onAppStateChange(\"PROGRESS_DONE_INSTALLING\",\"${packageName}\",\"${progress}\")"
                )
            }

            fun onErrorDownloading() {
                webView.executeJavascript(
                    "IgniteUI.onAppStateChange" +
                            "(\"PROGRESS_ERROR_DOWNLOADING\",\"${packageName}\",\"${progress}\")"
                )
            }

            // Called from the scheduler's background thread 5 seconds after the app is launched.
            fun dismissFragment() {
                this@WebViewBottomSheetDialogFragment.dismiss()
            }

            when (action) {
                "com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING" -> {
                    // Getting app activity to intent to, if PostInstallAutoLaunch configured
                    Logger.d("$TAG PostInstallAutoLaunch enabled for campaign ${campaign.enablePostInstallAutoLaunch}")
                    // Auto-launch applies only to the main app; a companion finishing its install
                    // never launches anything.
                    if (campaign.enablePostInstallAutoLaunch && packageName == app.packageName) {
                        Logger.d("$TAG Launching app ${app.appName} - ${app.packageName}")
                        // An app without a launcher activity has no launch intent and is not started.
                        requireContext().packageManager.getLaunchIntentForPackage(app.packageName)?.let {
                            context?.startActivity(it)
                        }
                        // Dismisses the sheet 5 seconds later, giving the launched app time to
                        // come up first.
                        Executors.newSingleThreadScheduledExecutor()
                            .schedule(Runnable(::dismissFragment), 5, TimeUnit.SECONDS)
                    }
                    // The page is told about the finished install whether or not auto-launch ran.
                    // post queues the call on the view's UI thread.
                    webView.post(::onInstallDone)
                }

                "com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING" -> {
                    Logger.d("$TAG PROGRESS_DOWNLOADING ${packageName}")
                    webView.post(::onDownloading)
                }

                "com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING" -> {
                    Logger.d("$TAG PROGRESS_ERROR_DOWNLOADING ${packageName}")
                    webView.post(::onErrorDownloading)
                }

                "com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING" -> {
                    Logger.d("$TAG PROGRESS_ERROR_INSTALLING ${packageName}")
                    webView.post(::onErrorInstalling)
                }

                "com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING" -> {
                    // The log line uses the PROGRESS_INSTALLING name that the page receives.
                    Logger.d("$TAG PROGRESS_INSTALLING ${packageName}")
                    webView.post(::onInstalling)
                }
            }
        }
    }

    /**
     * Uses the same rule as the drag callback: full screen or landscape expands fully, and
     * portrait opens half way. It needs behavior from onDialogShow.
     */
    fun expand() {
        behavior.state =
            BottomSheetBehavior.STATE_EXPANDED.takeIf { isFullScreen || (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) }
                ?: BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the sheet do not dismiss it, so only explicit dismissal paths reach
        // onDismiss.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view_bottom_sheet_dialog, container, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the link callback registered in onViewCreated.
        val igniteWebView = igniteView.view as IgniteWebView
        igniteWebView.unregisterHandleWebviewLinkCallback()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Companion app cleanup runs on every dismissal, soft or not.
        CompanionAppUtils.cleanCompanionAppsForSTI()
        // The cast assumes the host activity is a DeepLinkActivity. It records a BACK_BUTTON exit
        // and closes the whole task.
        if (!softDismissed) {
            (activity as DeepLinkActivity).setExitPath(DeepLinkActivity.ExitPath.BACK_BUTTON)
            activity?.finishAndRemoveTask()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registration in onResume, so progress is only forwarded while the fragment is
        // resumed.
        context?.unregisterReceiver(appInstalledBroadCastReceiver)
    }

    override fun onResume() {
        super.onResume()
        // From API 33 on, registration passes RECEIVER_NOT_EXPORTED so other apps cannot send
        // broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(appInstalledBroadCastReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        }
        else {
            context?.registerReceiver(appInstalledBroadCastReceiver, createIntentFilter())
        }
    }

    /**
     * Runs each time the dialog is shown; the listener is attached in onViewCreated.
     */
    private fun onDialogShow(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        val bottomSheetInternal = dialog.findViewById<View?>(R.id.design_bottom_sheet)

        if (bottomSheetInternal != null) {
            // Configuring height
            if (isFullScreen) {
                bottomSheetInternal.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottomSheetInternal.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            } else {
                // In portrait, the sheet takes half the system display height, for example 1200 px
                // on a 2400 px screen.
                bottomSheetInternal.layoutParams.height = Resources.getSystem().displayMetrics.heightPixels / 2
            }

            // Configuring behaviour
            behavior = BottomSheetBehavior.from(bottomSheetInternal)
            // A collapsed sheet with zero peek height stays hidden until expand or reload changes
            // its state.
            behavior.peekHeight = 0 // Set the peek height to 0 while loading the page
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED

            val window = dialog.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            // Any drag is immediately replaced by the target state for the current mode, so the
            // user cannot drag the sheet between states.
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // Adding callback to disable STATE_DRAGGING
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            when {
                                isFullScreen -> {
                                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                                }
                                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                                }
                                else -> {
                                    behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                                }
                            }
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })

        } else {
            Logger.d("$TAG onViewCreated: setOnShowListener error: bottomSheetInternal is null")
        }
    }

    /**
     * appendQueryParameter encodes each key and value. The same builder comes back with the pairs
     * added in map order.
     */
    private fun appendQueryParams(builder: Uri.Builder, params: Map<String, String>): Uri.Builder {
        for ((key, value) in params) {
            builder.appendQueryParameter(key, value)
        }
        return builder
    }

    /**
     * The steps run in order: parse the models, read config, build the web view and its JavaScript
     * bridge, then load the URL built from all the values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Retrieving values from Bundle
        val moshi: Gson = Gson()

        // The JSON comes from the arguments written by newInstance.
        app = moshi.fromJson(
            (arguments?.getString(ARG_APP).orEmpty()),
            AppProductionExtension::class.java
        )

        campaign = moshi.fromJson(
            (arguments?.getString(ARG_CAMPAIGN).orEmpty()),
            AdServerCampaign::class.java
        )

        // Configuring background
        view.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        progressBar = view.findViewById(R.id.web_bottom_sheet_progress_bar)

        // Setting transparent background

        val dialog = dialog as? BottomSheetDialog
        // Looked up here so that reload can resize it later.
        bottomSheetView = dialog?.findViewById(R.id.design_bottom_sheet)
        bottomSheetView?.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // Getting value from campaign
        isFullScreen = campaign.appDetailsIsFullScreen

        // Adding callback on dialog appearance
        this.dialog?.setOnShowListener { onDialogShow(it) }

        // Retrieving values for the URL query
        val url = campaign.appDetailsWebViewUrl.orEmpty()
        val packageName = app.packageName.orEmpty()
        val isTrueSti = app.isTrueSti
        // Falls back to false when the argument is missing.
        val isDarkModeEnabled = arguments?.getBoolean(ARG_IS_DARK_MODE_ENABLED)?: false
        val screenName = campaign.screenName.orEmpty()
        val stiType = campaign.stiType.orEmpty()
        val assetType = campaign.galleryAssetType.orEmpty()
        val showStiCancelButton = Ignite.getDefaultController().igniteConfig.showStiCancelButton() ?: false
        val lang = Locale.getDefault().language
        // Derived from the default locale's layout direction, for example true for Arabic.
        val isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL


        // Initializing IgniteView
        igniteView = IgniteView(requireContext(), AppDetailsIgniteWebViewClientImpl(requireContext()))
            .apply {
                this.view.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                setPageTimeout(5)
            }

        // The bridge wraps the web view and is exposed to page scripts under the name "Ignite"
        // further down.
        igniteWebApiV1 = StiWebApiV1(requireContext(), (igniteView.view as IgniteWebView))

        // Subscribing on loading progress
        (igniteView.view as IgniteWebView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(
                view: WebView,
                progress: Int
            ) {
                // Hides the loading spinner once the page reports full progress.
                if (progress == 100) {
                    progressBar.visibility = View.GONE
                }
            }
        }
        (igniteView.view as IgniteWebView).registerHandleWebviewLinkCallback(this)

        // Setting value to Javascript execution
        igniteWebApiV1.storeApp(app)
        // Stores the main app and then each companion app in the bridge for the page to use.
        app.companionApps?.forEach { companion ->
            igniteWebApiV1.storeApp(companion)
        }

        // With no companion apps this is an empty list, so the receiver only matches the main app.
        companionAppsPackageName = if (app.companionApps.isNullOrEmpty()) {
            listOf()
        } else {
            app.companionApps?.map { it.packageName }
        } ?: listOf()

        igniteWebApiV1.storeCampaign(campaign)

        // Subscribing to JavaScript
        (igniteView.view as IgniteWebView).addJavascriptInterface(igniteWebApiV1, "Ignite")
        // Adding view
        val frameLayout = view.findViewById<ViewGroup>(R.id.web_view_container)
        frameLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Index 0 places the web view behind any children already in the container.
        frameLayout.addView(igniteView.view, 0)


        // These become query parameters, for example
        // ?packageName=a&isDarkModeEnabled=true&...&lang=en.
        val params = mutableMapOf(
            "packageName" to packageName,
            "isDarkModeEnabled" to isDarkModeEnabled.toString(),
            "isTrueSti" to isTrueSti.toString(),
            "screenName" to screenName,
            "stiType" to stiType,
            "galleryAssetType" to assetType,
            "showStiCancelButton" to showStiCancelButton.toString(),
            "isRTL" to isRTL.toString(),
            "lang" to lang
        )

        // Add companion package if exists
        if (companionAppsPackageName.isNotEmpty()) {
            // Joined with commas, for example companions ["b","c"] give companionPackage=b,c.
            val companionPackage = TextUtils.join(",", companionAppsPackageName)
            params["companionPackage"] = companionPackage
        }

        // Launch the URL in WebView
        val uriBuilder = Uri.parse(url).buildUpon()
        val finalUrl = appendQueryParams(uriBuilder, params).build().toString()
        Logger.d("$TAG onViewCreated: fullUrl = $finalUrl")
        igniteView.start(finalUrl)
    }

    /**
     * Hides the sheet again, reapplies the height rule from onDialogShow to bottomSheetView, then
     * reloads the page. It needs behavior to be set.
     */
    fun reload() {
        // Set the peek height to 0 while loading
        behavior.peekHeight = 0
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED

        // Configuring height based on orientation
        if (isFullScreen) {
            bottomSheetView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomSheetView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        } else {
            bottomSheetView?.layoutParams?.height = Resources.getSystem().displayMetrics.heightPixels / 2
        }

        (igniteView.view as IgniteWebView).reload()
    }

    /**
     * The flag must be set before dismiss, because onDismiss reads it to decide whether to finish
     * the activity.
     */
    fun softDismiss() {
        softDismissed = true
        dismiss()
    }

    /**
     * Passes every link to WebViewHelper and returns true, which tells the caller the link has
     * been handled.
     */
    override fun handleWebviewLink(url: String?): Boolean {
        WebViewHelper.handleUrlOrMailInLink(context, url)
        return true
    }
}
