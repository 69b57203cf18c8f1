/*
 * Collects the silently installed apps that are still present, splits them into launchable and
 * headless packages, and loads a configured app-info page in a web view with those lists, the
 * language, the RTL direction and flow flags as query parameters. onCreate dismisses and reports
 * the notification that opened it, registers an event callback and builds the web view. Each
 * onResume rebuilds the URL and reloads only when it changed or an error is being cleared. Events
 * either close the task or switch to the error view, and the showError flag plus the loading state
 * decide which of the error text, progress bar and web view are visible.
 */
package com.welsavel.igniteui.activity.app_info

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.event.EventCallback
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.mba.MbaNotificationUtils
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.util.PackageManagerHelper
import com.welsavel.igniteui.util.SdkUtils
import com.welsavel.igniteui.web.IgniteView
import com.welsavel.igniteui.web.IgniteWebView
import com.welsavel.igniteui.web.MbaAppInfoIgniteWebViewClientImpl
import com.welsavel.igniteui.web.api.IgniteWebApiV1
import com.welsavel.igniteui.web.callback.HandleWebViewLinkCallback
import com.welsavel.igniteui.web.callback.OnWebviewLoadingFinishedCallback

import java.util.Locale

import org.json.JSONArray

/**
 * Shows the MBA app-info web page for the silently installed apps, or an error
 * message while there is no network connection.
 */
class MbaAppInfoActivity : AppCompatActivity(), OnWebviewLoadingFinishedCallback, HandleWebViewLinkCallback {

    private lateinit var igniteView: IgniteView
    /**
     * Set only by initializeWebView; onDestroy checks isInitialized because onCreate can finish
     * before that call.
     */
    private lateinit var igniteWebView: IgniteWebView
    /**
     * Kept in a field so the same instance can be removed from the event manager in onDestroy and
     * invoked directly from onResume.
     */
    private lateinit var callback: EventCallback
    private lateinit var igniteWebApi: IgniteWebApiV1
    private var webViewContainer: ViewGroup? = null
    private var errorMessage: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set by events 700951/700952 and cleared in onResume before a reload; while true, the next
     * connected resume reloads even if the URL is unchanged.
     */
    private var showError = false
    /**
     * URL of the last load; onResume skips reloading when the rebuilt URL equals it and no error
     * is pending.
     */
    private var lastUrl: String? = null

    companion object {

        /**
         * Bracketed class name prefixed to every log message from this activity.
         */
        val TAG = "[" + MbaAppInfoActivity::class.java.simpleName + "]"
    }

    /**
     * Event 700950 removes the whole task; 700951 and 700952 turn on the error view, posted to the
     * UI thread so the views are only touched there; any other code is ignored.
     */
    private fun handleEvent(activity: MbaAppInfoActivity, event: Int) {
        Logger.d("$TAG registerEventCallback(): got event(): $event")
        when (event) {
            700950 -> {
                activity.finishAndRemoveTask()
            }

            700951, 700952 -> {
                activity.showError = true
                activity.runOnUiThread {
                    updateViewsOnUiThread(activity)
                }
            }
        }
    }

    /**
     * Always passes isLoading = false, so with showError set only the error message stays visible.
     */
    private fun updateViewsOnUiThread(activity: MbaAppInfoActivity) {
        activity.updateViewVisibility(isLoading = false)
    }

    /**
     * Walks the silent-app map: for example, with entries a, b and c, where a is installed with a
     * launcher intent, b is installed without one and c is missing, the result is ([a], [b]), a
     * and b are set to true and c is dropped from the map through the iterator. Removing through
     * the iterator, not the map, keeps the loop valid; writing to an existing key does not change
     * the map's structure.
     */
    fun getSilentInstallPackages(): Pair<Array<String>, Array<String>> {
        val silentProcessId = intent.getStringExtra("process_id")
        Logger.d("$TAG getSilentInstallPackages(): silentProcessId: $silentProcessId")
        val silentApps = if (shouldUseSilentProcess(silentProcessId)) {
            // use only silent apps which are related to current process
            MbaNotificationUtils.getSilentApps(silentProcessId!!)
        } else {
            // use all silent apps
            MbaNotificationUtils.getSilentApps()
        }
        val iterator = silentApps.iterator()
        val installed = ArrayList<String>()
        val headless = ArrayList<String>()
        val packageManagerHelper = PackageManagerHelper(this)
        while (iterator.hasNext()) {
            val packageName = iterator.next()
            if (packageManagerHelper.isPackageInstalled(packageName.key)) {
                silentApps[packageName.key] = true
                // No launch intent means the package has no launcher entry, so it counts as
                // headless.
                if ((packageManagerHelper.packageManager.getLaunchIntentForPackage(packageName.key) != null)) {
                    installed.add(packageName.key)
                } else {
                    headless.add(packageName.key)
                }
            } else {
                iterator.remove()
            }
        }
        // update silent apps, as they are now retrieved/shown
        MbaNotificationUtils.setSilentAppsAsShown()
        return Pair(installed.toTypedArray(), headless.toTypedArray())
    }

    /**
     * Must run after the container is looked up in onCreate, or addView on a null container does
     * nothing. The IgniteView's view is cast to IgniteWebView, so a different view type throws
     * here.
     */
    fun initializeWebView() {
        val igniteWebClient = MbaAppInfoIgniteWebViewClientImpl()
        igniteView = IgniteView(this, igniteWebClient)
        igniteView.setPageTimeout(15)
        igniteWebView = igniteView.view as IgniteWebView
        igniteWebApi = IgniteWebApiV1(this, igniteWebView)
        igniteWebApi.setTriggerSource(getString(R.string.notification_silent_install_trigger_source))


        igniteWebView.registerWebviewLoadedCallback(this)
        igniteWebView.registerHandleWebviewLinkCallback(this)
        // Exposes igniteWebApi to page scripts under the name Ignite.
        igniteWebView.addJavascriptInterface(igniteWebApi, "Ignite")

        val appName = getString(R.string.app_name)
        igniteWebView.contentDescription = getString(R.string.mba_webview_description, appName)
        webViewContainer?.addView(igniteView.view, 0)
    }

    /**
     * A null URL comes from buildUrl when no base URL is configured, and closes the activity
     * instead of loading anything.
     */
    fun initializeAndLoadWebView(url: String?) {
        Logger.d("$TAG initializeAndLoadWebView(): with url: ${Uri.decode(url)}")
        if (url == null) {
            Logger.d("$TAG initializeAndLoadWebView(): no url found, closing activity")
            finish()
        } else {
            igniteView.start(url)
        }
    }

    /**
     * Runs only when the launching intent has an action. A missing id is passed on as -1. Event
     * codes 3003, 3007 and 3006 map to the action-one, user-dismissed and tapped reports; any
     * other code, including the default -1, reports nothing.
     */
    fun processNotification() {
        intent.action?.let { action ->
            val id = intent.getIntExtra("action_notification_id", -1)
            val triggerSource = intent.getStringExtra("trigger_source")
                ?: ""
            val sessionId = intent.getStringExtra("session_id") ?: ""
            val eventCode = intent.getIntExtra("EVENT_CODE", -1)
            Logger.d("$TAG processNotification id = $id action: $action")
            IgniteNotificationManager.getInstance(this).dismissByApplicationId(id)

            val reportingEvent = when (eventCode) {
                3003 -> MedusaReportingEvent.SilentInstallNotificationActionOneEvent(
                    sessionId,
                    triggerSource
                )
                3007 -> MedusaReportingEvent.SilentInstallNotificationUserDismissedEvent(
                    sessionId,
                    triggerSource
                )
                3006 -> MedusaReportingEvent.SilentInstallNotificationTappedEvent(
                    sessionId,
                    triggerSource
                )
                else -> null
            }
            reportingEvent?.let { Ignite.getDefaultController().reportingFacade.report(it) }
        }
    }

    fun registerEventCallback() {
        callback = EventCallback { event: Int ->
            handleEvent(this, event)
        }

        val eventManager = Ignite.getDefaultController().eventManager
        eventManager.registerCallback(callback)
    }

    /**
     * True only when the mbaFlowList config is on and an id is present, e.g. an empty id falls
     * back to all silent apps.
     */
    fun shouldUseSilentProcess(silentProcessId: String?): Boolean {
        return Ignite.getDefaultController().igniteConfig.mbaFlowList() && !silentProcessId.isNullOrEmpty()
    }

    /**
     * Needs the same config flag plus a non-empty flow other than legacy_flow_1: "legacy_flow_1"
     * and null give false, any other non-empty value gives true.
     */
    fun isNonLegacyFlow(flowType: String?): Boolean {
        return Ignite.getDefaultController().igniteConfig.mbaFlowList() && !flowType.isNullOrEmpty() && "legacy_flow_1" != flowType
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("$TAG onCreate()")
        super.onCreate(savedInstanceState)
        // In SDK mode without an initialized SDK the activity finishes before any view or field is
        // set up.
        if (SdkUtils.isSdkMode(this) && !SdkUtils.isSdkInitialized()) {
            if (resources.getBoolean(R.bool.DEBUG)) {
                Log.d(TAG, "SDK is not initialized, not showing MBA")
            }
            finish()
            return
        }
        setContentView(R.layout.activity_app_info_webview)
        errorMessage = findViewById<TextView>(R.id.error_message)
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        webViewContainer = findViewById<ViewGroup>(R.id.web_view_container)
        errorMessage?.run {
            // The text is null if the repository has no locale value yet.
            text = AndroidApplicationInstance.mainRepo.locale.value?.resMessageNoNetwork
        }
        // The callback must be registered here, because onResume calls it directly when offline.
        this.processNotification()
        this.registerEventCallback()
        this.initializeWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!::igniteWebView.isInitialized) return
        igniteWebView.unregisterWebviewLoadedCallback()
        igniteWebView.unregisterHandleWebviewLinkCallback()
        val eventManager = Ignite.getDefaultController().eventManager
        eventManager.removeCallback(callback)
    }

    /**
     * Runs on every resume, so the package lists are rebuilt and marked as shown each time.
     * Example: the first connected resume has lastUrl null, so any built URL loads; a later resume
     * with the same lists and no error does nothing; if the URL becomes null after a non-null one,
     * the load call closes the activity.
     */
    public override fun onResume() {
        super.onResume()
        val installedNonHeadlessHeadless=getSilentInstallPackages()
        val deviceLang = Locale.getDefault().language
        val isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL
        val installedPackagesList = installedNonHeadlessHeadless.first
        val headlessPackagesList = installedNonHeadlessHeadless.second
        val url = buildUrl(installedPackagesList, headlessPackagesList, deviceLang, isRtl, getFlowType())


        if (!ConnectivityNotificationManager.getInstance(this).isConnected) {
            // Show error
            callback.onEvent(700951)
        } else if (url != lastUrl || showError) {
            // connected and url changed or there was an error
            lastUrl = url
            showError = false // update flag before rendering views
            // Shows only the progress bar until onWebviewLoaded hides it.
            updateViewVisibility(true)
            initializeAndLoadWebView(url)
        }
    }

    override fun onWebviewLoaded() {
        Logger.d("$TAG onWebviewLoaded()")
        updateViewVisibility(false)
    }

    /**
     * Each list becomes a JSON array string, e.g. ["com.a","com.b"] or [] when empty, and
     * appendQueryParameter percent-encodes it. isRTL is "true" or "false"; showOnlySilent is added
     * only for non-legacy flows.
     */
    fun buildUrl(installedPackagesList: Array<String>, headlessPackagesList: Array<String>, deviceLang: String, isRtl: Boolean, flowType: String?): String? {
        val mbaAppInfoUrl = Ignite.getDefaultController().igniteConfig.mbaAppInfoBaseUrl() ?: return null
        val baseUrl = Uri.parse(mbaAppInfoUrl)
        val queryBuilder = baseUrl.buildUpon()
        val packagesJsonArray = installedPackagesList.toJsonArray().toString()
        queryBuilder.appendQueryParameter("installedAppList", packagesJsonArray)
        val headlessPackagesListJsonArray = headlessPackagesList.toJsonArray().toString()
        queryBuilder.appendQueryParameter("installedHeadlessAppsList", headlessPackagesListJsonArray)
        queryBuilder.appendQueryParameter("lang", deviceLang)
        queryBuilder.appendQueryParameter("aud", "ExampleCarrier")
        queryBuilder.appendQueryParameter("isRTL", isRtl.toString())
        if (isNonLegacyFlow(flowType)) {
            queryBuilder.appendQueryParameter("showOnlySilent", "true")
        }
        val url = queryBuilder.build()
        return url.toString()
    }

    /**
     * Null when the intent has no flow_type extra, which isNonLegacyFlow treats as legacy.
     */
    fun getFlowType() = intent.getStringExtra("flow_type")

    fun Array<String>.toJsonArray(): JSONArray {
        return JSONArray(this)
    }

    /**
     * Loading shows only the progress bar; an error shows the message; with neither, only the web
     * view is shown. If loading and error are both set, the message and progress bar are both
     * visible.
     */
    private fun updateViewVisibility(isLoading: Boolean) {
        errorMessage?.visibility = if (showError) View.VISIBLE else View.GONE
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        webViewContainer?.visibility = if (isLoading || showError) View.GONE else View.VISIBLE
    }

    /**
     * Always returns true, so the web view never opens the link itself; the link goes to another
     * app in a new task, and if no app can handle it the failure is only logged.
     */
    override fun handleWebviewLink(url: String?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.d("$TAG handleWebviewLink(): no activity to open link")
        }
        return true
    }

    /**
     * Back steps through the web view's history first and leaves the activity only when there is
     * none.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (igniteWebView.canGoBack()) {
            igniteWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
