/*
 * Runs an app-list wizard inside a WebView. On start it may request locale config, then takes the
 * app list from a cache or asks the connector for it through AppsCallback. It filters the list
 * against installed packages, builds a wizard URL, and on the main thread attaches a JavaScript
 * bridge and loads the page. loadJStoWeb, once called, pushes local config, serialized app data,
 * device settings and configuration to the page within a 15-second timeout, and closes the list on
 * failure. A broadcast receiver turns download and install intents into IgniteUI.onAppStateChange
 * calls. The shared lock guards appList, and dispose detaches the callback and the receiver.
 */
package com.welsavel.igniteui.web.wizard

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.text.TextUtilsCompat
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.R
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.notification.NotificationType
import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Subclass of IgniteWebViewClient for the app-list page. It adds app loading and filtering, URL
 * building, JavaScript pushes and progress broadcasts to the base lifecycle. configChangedState is
 * non-null only when the client is rebuilt with saved WebView flags.
 */
class AppListIgniteWebViewClientImpl(
    context: Context,
    viewModel: MainActivityViewModel,
    private val accessibilityTextZoom: Int,
    private val webViewTimeoutSeconds: Int,
    private val deviceState: String,
    private val listType: Int,
    private val configChangedState: WebViewSavedState?,
    onWebLoaded: Runnable,
    onTimeout: Runnable
) : IgniteWebViewClient(
    context,
    viewModel,
    webViewTimeoutSeconds,
    onWebLoaded,
    onTimeout
) {
    override val viewModel: MainActivityViewModel = viewModel
    override val isHandlingLinks: Boolean = true

    /*================================================
            VARIABLES
    ================================================*/

    var allowTop: Boolean = true
    /**
     * Appended to JS_BASE_CALL in sendAppsToWeb to name the page function that receives the app
     * JSON.
     */
    private val appListJsFunction = "loadAppList"
    /**
     * Monitor shared by onAppsLoaded and loadJStoWeb, so the app list is not read for sending
     * while it is being replaced.
     */
    private val lock: Any = Any()

    /**
     * Filtered list stored by onAppsLoaded. While it is null, loadJStoWeb skips sending apps.
     */
    var appList: AppList? = null
    /**
     * A new instance is created on each loadApps call. It is registered only on the server path
     * and unregistered on completion and in dispose.
     */
    var appsCallback: AppsCallback? = null

    /**
     * Created when the page URL is about to load. closeApp reads its welcomeScreenSkipped flag.
     */
    var javascriptHelper: WizardJavascriptHelper? = null
    /**
     * Non-null exactly while registered, which prevents double registration and unbalanced
     * unregistration.
     */
    private var stateReceiver: BroadcastReceiver? = null

    /*================================================
            ENUMS
    ================================================*/

    @Parcelize
    data class WebViewSavedState(
        val webViewLoaded: Boolean,
        val webViewLoadedAll: Boolean
    ) : Parcelable

    /**
     * Each value is passed to the page as the quoted first argument of onAppStateChange.
     */
    enum class AppState(val value: String) {
        PROGRESS_DONE_INSTALLING("PROGRESS_DONE_INSTALLING"),
        PROGRESS_DOWNLOADING("PROGRESS_DOWNLOADING"),
        PROGRESS_INSTALLING("PROGRESS_INSTALLING"),
        PROGRESS_ERROR_INSTALLING("PROGRESS_ERROR_INSTALLING"),
        PROGRESS_ERROR_DOWNLOADING("PROGRESS_ERROR_DOWNLOADING")
    }

    /*================================================
                CALLBACKS
    ================================================*/

    inner class AppsCallback : IgniteConnector.Callback {
        /**
         * Unregisters before handling the result, so a later delivery cannot run onAppsLoaded a
         * second time through this callback.
         */
        override fun onGetAppsCompleted(list: AppList?, ex: Exception?) {
            connector.unregisterCallback(appsCallback)
            onAppsLoaded(list, ex)
        }

        /**
         * Download and installation events are ignored by this callback. Progress reaches the page
         * through the broadcast receiver.
         */
        override fun onDownloadStarted(
            id: Int,
            appPackageName: String?,
            appName: String?,
            notificationType: NotificationType?,
            appVersion: String?,
            installSource: String?,
            iconUrl: String?,
            source: Source?
        ) {
        }

        override fun onDownloadEnded(
            id: Int,
            appPackageName: String?,
            appName: String?,
            exception: Exception?,
            notificationType: NotificationType?,
            appVersion: String?,
            installSource: String?,
            sessionId: String?,
            appJson: String?,
            iconUrl: String?,
            source: Source?
        ) {
        }

        override fun onDownloadProgress(
            id: Int,
            appPackageName: String?,
            appName: String?,
            totalBytes: Long,
            progress: Double,
            notificationType: NotificationType?,
            appVersion: String?,
            installSource: String?,
            iconUrl: String?,
            source: Source?
        ) {
        }

        override fun onDownloadWillBeRestartedLater(
            id: Int,
            appPackageName: String?,
            appName: String?,
            exception: Exception?,
            notificationType: NotificationType?,
            appVersion: String?,
            installSource: String?,
            iconUrl: String?,
            source: Source?
        ) {
        }

        override fun onInstallationStarted(
            id: Int,
            appPackageName: String?,
            appName: String?,
            notificationType: NotificationType?,
            appVersion: String?,
            installSource: String?,
            iconUrl: String?,
            source: Source?
        ) {
        }

        override fun onInstallationEnded(
            id: Int,
            appPackageName: String?,
            appName: String?,
            exception: Exception?,
            notificationType: NotificationType?,
            appVersion: String?,
            installSource: String?,
            sessionId: String?,
            jsonAppData: String?,
            count: Int,
            iconUrl: String?,
            source: Source?
        ) {
        }
    }

    init {
        // Gives log lines from this client and its base a prefix with this class name.
        TAG = "[" + AppListIgniteWebViewClientImpl::class.java.simpleName + "]"
    }

    /*================================================
            LOCAL CONFIG
    ================================================*/

    private fun needsLocaleConfig() = (AndroidApplicationInstance
            .mainRepo.locale.value?.isLocalConfigOptionsValid == false)
            || configChangedState != null

    /*================================================
            APP STATES
    ================================================*/

    private fun sendAppStateChange(
        appState: AppState,
        packageName: String,
        progress: Int?
    ) {
        // Builds the three JavaScript arguments: the quoted state, the JSON-escaped package name
        // and the progress as a quoted string. For example, PROGRESS_DOWNLOADING, com.x, 42 gives
        // IgniteUI.onAppStateChange("PROGRESS_DOWNLOADING","com.x","42").
        val stateMap = StringBuilder()
        stateMap.append("\"")
        stateMap.append(appState.value)
        stateMap.append("\"")
        stateMap.append(",")
        stateMap.append(JSONObject.quote(packageName))
        stateMap.append(",")
        stateMap.append("\"")
        // A null progress is sent as "-1", the same value the receiver uses when the intent
        // carries no percentage.
        stateMap.append(progress ?: -1)
        stateMap.append("\"")

        sendJavascript("IgniteUI.onAppStateChange($stateMap)")
    }

    private fun logJsReceive(result: String) {
        // Result callback for evaluateJavascript. It only logs what the page returned.
        Logger.d("$TAG JS_RX> $result")
    }

    private fun attachJavascriptHelper(url:String) {
        // Runs on the main thread through the post in onAppsLoaded. The bridge is exposed as
        // "Ignite".
        javascriptHelper = SfbxWizardJavascriptHelper(
            context,
            webView,
            this,
            appList,
            listType
        )
        // WebView exposes an interface added with addJavascriptInterface only to pages loaded
        // afterwards, so this call must come before loadWebViewUrl.
        webView.addJavascriptInterface(javascriptHelper!!, "Ignite")

        // Load wizard
        Logger.d("$TAG handleAppList: Loading URL: $url")
        loadWebViewUrl(url)
    }

    override fun start(webView: WebView) {
        // The base start runs first, before any locale or app loading uses the WebView.
        super.start(webView)

        // Locale config is requested when the stored options are not valid or when the client is
        // being restored after a configuration change.
        if (needsLocaleConfig()) {
            getLocaleConfig()
        }

        loadApps()
    }

    /*================================================
            PUBLICS
    ================================================*/

    fun postAppStateChange(
        packageName: String,
        appState: AppState,
        progress: Int?
    ) {
        // Posts to the main handler because WebView methods, including evaluateJavascript, must be
        // called on the UI thread.
        Logger.d("$TAG $appState $packageName")
        mainHandler.post {
            sendAppStateChange(appState, packageName, progress)
        }
    }

    @Suppress("DEPRECATION")
    fun registerStateReceiver() {
        // Registers at most once, and never after dispose.
        if (stateReceiver == null && !isDisposed) {
            stateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val action = intent?.action
                    val packageName = intent?.getStringExtra("package_name")
                    // Falls back to -1 when the intent has no percentage. It is null when the
                    // intent itself is null, and sendAppStateChange turns that into "-1" as well.
                    val progress = intent?.getIntExtra("PACKAGE_PROGRESS_PERCENTAGE", -1)
                    // Maps each accepted action to its AppState. Any other action gives null and
                    // is dropped below.
                    val actionString = when (action) {
                        "com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING" -> AppState.PROGRESS_DOWNLOADING
                        "com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING" -> AppState.PROGRESS_INSTALLING
                        "com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING" -> AppState.PROGRESS_ERROR_INSTALLING
                        "com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING" -> AppState.PROGRESS_DONE_INSTALLING
                        "com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING" -> AppState.PROGRESS_ERROR_DOWNLOADING
                        else -> null
                    }
                    // Forwards only when the action is recognized and a package name is present.
                    if (!action.isNullOrEmpty() && actionString != null && !packageName.isNullOrEmpty()) {
                        Logger.d("$TAG $actionString $packageName")
                        postAppStateChange(packageName, actionString, progress)
                    }
                }
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING")
            intentFilter.addAction("com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING")
            intentFilter.addAction("com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING")
            intentFilter.addAction("com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING")
            intentFilter.addAction("com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING")
            // On Android 13 and later, registration takes a flags argument. Older releases use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(stateReceiver, intentFilter, 4)
            } else {
                context.registerReceiver(stateReceiver, intentFilter)
            }
        }
    }

    fun sendAppsToWeb(apps: String) {
        Logger.d("$TAG sending apps to webview")
        // Calls JS_BASE_CALL.loadAppList with the JSON produced by serializeApps.
        sendObjectsToWeb(JS_BASE_CALL + "." + appListJsFunction, apps)
    }

    fun unregisterStateReceiver() {
        // Does nothing when no receiver is registered. This avoids the IllegalArgumentException
        // that unregisterReceiver throws for an unknown receiver, since both dispose and
        // disableAppStateChanges reach this method.
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver)
            stateReceiver = null
        }
    }

    /**
     * Ends the wizard. It disposes first so the callback and receiver stop, then saves the session
     * id, notifies the activity, clears progress and finishes the whole task.
     */
    fun closeApp(wizardCompletedSuccesfully: Boolean) {
        Logger.d("$TAG closeApp, exiting...")
        dispose()
        // The session id is saved when no helper exists yet or when the welcome screen was not
        // skipped.
        if (javascriptHelper == null || !javascriptHelper!!.welcomeScreenSkipped) {
            val appListHelper = (context as MainActivity).appListHelper
            if (appListHelper.sessionIdFromAppListHelper != null) {
                appListHelper.saveCurrentSessionIdToPreferences(appListHelper.sessionIdFromAppListHelper)
            }
        }
        (context as MainActivity).onLeavingAppList(wizardCompletedSuccesfully)
        clearLoadingProgress()
        (context as Activity).finishAndRemoveTask()
    }

    fun disableAppStateChanges() {
        unregisterStateReceiver()
    }

    /**
     * Adds to the base teardown: it detaches the apps callback and the progress receiver.
     */
    override fun dispose() {
        super.dispose()
        connector.unregisterCallback(appsCallback)
        disableAppStateChanges()
    }

    fun enableAppStateChanges() {
        registerStateReceiver()
    }

    /**
     * Once locale options are available, every navigated URL is consumed here. The terms and
     * privacy URLs get their own screens, and any other URL goes to showThirdPartyUrl.
     */
    override fun handleLink(
        webView: WebView,
        request: WebResourceRequest
    ): Boolean {
        val urls = AndroidApplicationInstance
            .mainRepo.locale.value?.localeConfigItemOptions

        Logger.d("$TAG handling url: ${request.url}")

        if (urls != null) {
            Logger.d("$TAG terms: ${urls.termsAndConditionsUrl}")
            Logger.d("$TAG privacy: ${urls.privacyPolicyUrl}")
            val url = request.url.toString()
            if (url == urls.termsAndConditionsUrl) {
                (context as MainActivity).showTermsAndConditions()
                return true
            } else {
                if (url == urls.privacyPolicyUrl) {
                    (context as MainActivity).showPrivacyPolicy()
                    return true
                } else {
                    (context as MainActivity).showThirdPartyUrl(request.url.toString())
                    return true
                }
            }
        }

        // Without locale options, returns false and leaves the request unhandled here.
        return false
    }

    /**
     * Ignored after dispose. Otherwise it blocks the calling thread under the lock and sends data
     * in a fixed order, with loadAllCallDone last.
     */
    fun loadJStoWeb() {
        if (isDisposed) {
            Logger.d("$TAG loadJStoWeb ignored - client disposed")
            return
        }
        Logger.d("$TAG loadJStoWeb called")
        synchronized(lock) {
            try {
                runBlocking {
                    // 15000 ms limit. A TimeoutCancellationException from withTimeout is an
                    // Exception, so the catch below closes the list.
                    withTimeout(15000) {
                        sendLocalConfigToWeb()

                        if (appList != null) {
                            Logger.d("$TAG isLoaded: sending applications to web")
                            val appDataListList = collectReferences()
                            val apps = serializeApps(appDataListList)
                            sendAppsToWeb(apps)
                        }
                        sendDeviceConfigurationToWeb(accessibilityTextZoom)
                        sendConfigurationToWeb()
                        loadAllCallDone()
                    }
                }
            } catch (e: Exception) {
                Logger.d("$TAG webview isLoaded() error, Exiting app: ${e.message}")
                // Any failure while sending, including the timeout, ends the wizard as not
                // completed.
                closeApp(false)
            }
        }
    }

    fun abortAppList(reason: String) {
        Logger.w("$TAG handleAppList: scheduling reminder notification and closing app list")
        Logger.w("$TAG handleAppList: closing app list, reason: $reason")
        // Reports event 600162 through the connector before closing.
        connector.sendEvent(600162)
        closeApp(false)
    }

    override fun onTimeout() {
        // Adds dispose to the base timeout handling, so the receiver and callback are released.
        super.onTimeout()
        dispose()
    }

    /*================================================
            PRIVATE
    ================================================*/

    private fun buildAppListUrl(
        deviceLang: String,
        isRTL: Boolean,
        appList: List<String>
    ): String {
        val appConfig = IgniteConnector.getInstance(context).uiConfig

        // listType picks the base URL. 700119 uses the current interval window URL, 800121 to
        // 800123 use the opt-in FOTA URL, and anything else uses the helper's configured base URL.
        // A null from the first two branches becomes an empty base.
        val wizardUrl = when (listType) {
            // interval wizard
            700119 -> {
                val currentWizardSession = appConfig.intervalWizardCurrentWindow()
                currentWizardSession?.currentWindowAppListWebviewUrl ?: ""
            }
            // FOTA opt-in lists
            800121,
            800122,
            800123 -> {
                appConfig.optInFotaWebView() ?: ""
            }
            else -> {
                val context = context as MainActivity
                context.appListHelper.configuredAppListOptions.appListWebViewBaseUrl
            }
        }

        Logger.d("$TAG constructAppListUrl: Applist WebView Base URL: $wizardUrl")

        // Uri.Builder encodes each parameter. For example, lang=en, isRTL=false and
        // appList=["a","b"] are appended to the base URL's existing query.
        val builder = Uri.parse(wizardUrl).buildUpon()
        builder.appendQueryParameter("lang", deviceLang)
        builder.appendQueryParameter("aud", "ExampleCarrier")
        builder.appendQueryParameter("isRTL", isRTL.toString())
        builder.appendQueryParameter("deviceState", deviceState)
        // The package names become a JSON array string.
        val appListJson = toJsonArray(appList.toTypedArray()).toString()
        builder.appendQueryParameter("appList", appListJson)
        return builder.build().toString()
    }

    private fun notifyWebViewLoaded() {
        // Runs only on the restore path. If everything had loaded, it replays isLoaded and
        // loadAllCallDone. If only the page had loaded, it replays isLoaded. Otherwise it does
        // nothing.
        if (configChangedState != null && configChangedState.webViewLoadedAll) {
            javascriptHelper?.isLoaded()
            loadAllCallDone()
        } else if (configChangedState != null && configChangedState.webViewLoaded) {
            javascriptHelper?.isLoaded()
        }
    }

    /**
     * Logs the script, evaluates it and sends the result to logJsReceive. Exceptions thrown by
     * evaluateJavascript are logged and not rethrown.
     */
    fun sendJavascript(javaScript: String) {
        Logger.d("$TAG JS_TX> $javaScript")
        try {
            webView.evaluateJavascript(javaScript, this::logJsReceive)
        } catch (e: Exception) {
            Logger.d("$TAG JS_TX_ERR> ${e.message}")
        }
    }

    /**
     * Mutates and returns the same list. Each entry's appOrder is set before any removal, so
     * orders can have gaps.
     */
    private fun filterAppList(appList: AppList): AppList {
        val context = context as MainActivity
        val appListHelper = context.appListHelper

        val iterator = appList.listIterator()
        val requiresUserAgreement = context
            .resources.getBoolean(R.bool.requiresUserAgreement)
        val mTermsAndConditionAccepted = Ignite.getDefaultController()
            .userConfig.termsAndConditionAccepted
        val isGatedOptIn = UIController.getInstance().optInUIGate.enabled()
        while (iterator.hasNext()) {
            val it = iterator.next()
            // nextIndex after next() is one-based. For example, [a,b,c] with b removed keeps a=1
            // and c=3.
            it.appOrder = iterator.nextIndex()
            // When user agreement is required, terms are not accepted and the opt-in gate is
            // enabled, entries keep only their order and are neither tagged nor checked for
            // installation.
            if (requiresUserAgreement && !mTermsAndConditionAccepted && isGatedOptIn) {
                continue
            }
            it.deviceState = appListHelper.appListTriggerSource
            // In a selectable list, installed apps are removed. Otherwise they stay and are marked
            // with progress 200.
            if (context.resources.getBoolean(R.bool.selectableAppList) &&
                IgniteConnectorImpl.isAppInstalled(context, it.packageName)
            ) {
                Logger.d("${TAG}filterAppList: App is installed: ${it.packageName}")
                iterator.remove()
            } else if (IgniteConnectorImpl.isAppInstalled(context, it.packageName)) {
                it.progress = 200
            }
        }
        return appList
    }

    /*================================================
            JSON STRING METHODS
    ================================================*/

    private fun toJsonArray(packageList: Array<String>): JSONArray {
        // Wraps the package names in an org.json array for the appList query parameter.
        return JSONArray(packageList)
    }

    /*================================================
            APPS
    ================================================*/

    private fun loadApps() {
        // Uses the helper's listType, not the constructor's listType, to choose the cache entry
        // and the request.
        Logger.d("$TAG getting apps")

        val mainActivity = context as MainActivity
        val listType = mainActivity.appListHelper.listType
        Logger.d("$TAG app list type: $listType")
        val cache =
            AndroidApplicationInstance.mainRepo.appListCache.getIfValid(listType)
        // The cache path calls onAppsLoaded synchronously on the calling thread. The server path
        // registers the callback before the request, so the result cannot arrive before the
        // callback is registered.
        appsCallback = AppsCallback()
        if (cache != null) {
            Logger.d("$TAG getting apps from cache")
            onAppsLoaded(cache, null)
        } else {
            Logger.d("$TAG getting apps from server")
            connector.registerCallback(appsCallback)
            connector.getAppsCached(listType)
        }
    }

    /**
     * Replaces newlines with <br> in both descriptions in place. This changes the shared AppData
     * objects, and repeat calls find no newlines left. Gson is built lenient before serializing
     * the list.
     */
    fun serializeApps(appList: ArrayList<ServerResponse.AppData>): String {
        appList.forEach {
            if (it.ApplicationShortDescription != null) {
                it.ApplicationShortDescription = it.ApplicationShortDescription!!.replace(
                    "\n",
                    "<br>"
                )
            }
            if (it.ApplicationLongDescription != null) {
                it.ApplicationLongDescription = it.ApplicationLongDescription!!.replace(
                    "\n",
                    "<br>"
                )
            }
        }

        val gson = GsonBuilder().setLenient().create()
        return gson.toJson(appList)
    }

    /**
     * Copies each entry's reference into a new list. The result is empty when appList is null.
     */
    fun collectReferences(): ArrayList<ServerResponse.AppData> {
        val appDataList = ArrayList<ServerResponse.AppData>()
        val appList = appList
        appList?.list?.forEach {
            appDataList.add(it.reference)
        }
        return appDataList
    }

    /**
     * Runs under the lock. An exception, an empty input and a list left empty by filtering each
     * lead to abortAppList. Otherwise it builds the URL here and posts the page load to the main
     * thread.
     */
    private fun onAppsLoaded(list: AppList?, exception: Exception?) {
        synchronized(lock) {
            Logger.d("$TAG handleAppList: onGetAppsCompleted")
            if (exception == null) {
                if (AppList.isNullOrEmpty(list)) {
                    abortAppList("app list is null or empty")
                } else {
                    // Narrows the nullable type for the compiler. isNullOrEmpty has already
                    // handled the empty case.
                    if (list == null) return
                    Logger.d("$TAG handleAppList: onGetAppsCompleted before filter")
                    appList = filterAppList(list)
                    val packageList = appList?.list?.map {
                        it.packageName
                    }

                    if (!packageList.isNullOrEmpty()) {
                        Logger.d("$TAG handleAppList: Starting WebView Wizard")
                        // Build App List URL
                        val deviceLang = Locale.getDefault().language
                        // RTL is derived from the default locale's layout direction and is sent as
                        // the isRTL parameter.
                        val isRTL =
                            TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                        val url = buildAppListUrl(deviceLang, isRTL, packageList)

                        // Add Javascript interface - attachJavascriptHelper

                        Logger.d("$TAG starting webview wizard")
                        // post returns false when the main looper is exiting. In that case nothing
                        // loads and the base timeout ends the wizard.
                        val posted = mainHandler.post {
                            attachJavascriptHelper(url)
                        }
                        if (!posted) {
                            Logger.d("$TAG handleAppList: could not post runnable to main looper - will timeout eventually")
                        }
                    } else {
                        abortAppList("app list is null or empty")
                    }
                }
            } else {
                abortAppList("exception: ${exception.localizedMessage}")
            }
        }
    }

    /*================================================
            WEB
    ================================================*/

    private fun loadWebViewUrl(url: String) {
        // When the WebView already shows a page and the client is being restored, the page is not
        // reloaded. Instead, the saved load state is replayed after 300 ms.
        if (!webView.url.isNullOrBlank() && configChangedState != null) {
            Logger.d("$TAG configChanged is $configChangedState")
            mainHandler.postDelayed({
                notifyWebViewLoaded()
            }, 300)
        } else {
            // Otherwise it starts a normal load of the wizard URL.
            webView.loadUrl(url)
        }
    }
}
