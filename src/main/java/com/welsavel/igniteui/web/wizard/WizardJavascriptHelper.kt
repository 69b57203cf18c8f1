package com.welsavel.igniteui.web.wizard

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.view.util.AppListHelper
import org.json.JSONArray
import org.json.JSONException

/**
 * The "Ignite" JavaScript interface of the app-list web wizard (v2). The page calls isLoaded once
 * it can take data; the client then pushes the apps, translations and configuration
 * (IgniteUI.load*). The page asks for installs of apps of [appList], opens apps, follows the
 * install progress and closes the list.
 */
open class WizardJavascriptHelper(
    val context: Context,
    private val webView: WebView,
    val webClient: AppListIgniteWebViewClientImpl,
    private val appList: AppList?,
    private val listType: Int,
) {
    /**
     * Set by the page when the user skipped its welcome screen; closeApp then does not keep the
     * session id as the previous one.
     */
    var welcomeScreenSkipped: Boolean = false
        private set

    private val appListHelper: AppListHelper
        get() = AppListHelper.getInstance(context)

    /**
     * The page is ready: the load timeout is cleared, the engine hears event 600103 and the data is
     * sent to the page. Ignored once the client is disposed.
     */
    @JavascriptInterface
    fun isLoaded(): Boolean {
        Logger.d("${webClient.TAG} page is loaded")
        if (!webClient.isWebLoadedDone()) {
            return false
        }
        webClient.connector.sendEvent(600103)
        webClient.loadJStoWeb()
        return true
    }

    /**
     * Installs the apps of the list named by package name or app id, given as a JSON array (e.g.
     * ["com.a", 42]). Names that are not in the list are skipped; false when none is found.
     */
    @JavascriptInterface
    fun installWizardApplications(apps: String): Boolean {
        val names = try {
            JSONArray(apps).let { array -> (0 until array.length()).map { array.get(it).toString() } }
        } catch (e: JSONException) {
            Logger.d("${webClient.TAG} installWizardApplications: not a JSON array: $apps")
            return false
        }
        val toInstall = appList?.list.orEmpty().filter { app ->
            names.contains(app.packageName) || names.contains(app.reference?.ID?.toString())
        }
        Logger.d("${webClient.TAG} installWizardApplications: ${toInstall.map { it.packageName }}")
        if (toInstall.isEmpty()) {
            return false
        }
        // The page shows the progress, so the state broadcasts are forwarded from now on.
        webClient.enableAppStateChanges()
        val showNotifications = appListHelper.configuredAppListOptions?.isAppListNotificationsEnabled ?: false
        toInstall.forEach { app ->
            webClient.connector.downloadApp(app, listType, showNotifications, false, false, false)
        }
        return true
    }

    @JavascriptInterface
    fun isAppInstalled(packageName: String): Boolean =
        IgniteConnectorImpl.isAppInstalled(context, packageName)

    @JavascriptInterface
    fun openApplication(packageName: String): Boolean {
        if (!IgniteConnectorImpl.isAppInstalled(context, packageName)) {
            return false
        }
        IgniteConnectorImpl.launchPackage(context, packageName)
        return true
    }

    @JavascriptInterface
    fun enableAppStateChanges() {
        webClient.enableAppStateChanges()
    }

    @JavascriptInterface
    fun disableAppStateChanges() {
        webClient.disableAppStateChanges()
    }

    @JavascriptInterface
    fun setWelcomeScreenSkipped(skipped: Boolean) {
        welcomeScreenSkipped = skipped
    }

    @JavascriptInterface
    fun setTermsAndConditionsAccepted(accepted: Boolean) {
        webClient.connector.setTermsAndConditionsAccepted(accepted)
    }

    @JavascriptInterface
    fun sendImpressionTrackingUrls(trackingUrls: String): Boolean {
        return try {
            val urls = JSONArray(trackingUrls)
            for (i in 0 until urls.length()) {
                appListHelper.addImpressionTrackingUrl(urls.getString(i))
            }
            true
        } catch (e: JSONException) {
            Logger.e("${webClient.TAG} invalid impression tracking urls: $trackingUrls")
            false
        }
    }

    @JavascriptInterface
    fun sendEvent(eventCode: Int) {
        webClient.connector.sendEvent(eventCode)
    }

    /**
     * Event 600162 makes the engine schedule the wizard reminder notification.
     */
    @JavascriptInterface
    fun scheduleReminderNotification() {
        webClient.connector.sendEvent(600162)
    }

    /**
     * Leaves the wizard; the activity finishes on the UI thread.
     */
    @JavascriptInterface
    fun closeApp(wizardCompletedSuccessfully: Boolean) {
        webView.post { webClient.closeApp(wizardCompletedSuccessfully) }
    }
}
