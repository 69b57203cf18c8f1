package com.welsavel.igniteui.web.api

import android.content.Context
import android.webkit.JavascriptInterface
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.web.IgniteWebView
import org.json.JSONArray
import org.json.JSONException

/**
 * Version 1 of the "Ignite" JavaScript interface of the app's pages (e.g. the silently installed
 * apps page). Data is answered through a JavaScript callback the page passes as function source:
 * the app-list configuration (event 600140), the translations (event 600141), and the app list of
 * a list type, optionally only some packages. The page can also install an app it got.
 */
class IgniteWebApiV1(context: Context, private val webView: IgniteWebView) : IgniteWebApi(context, webView) {

    companion object {
        private val LOG_TAG = "[${IgniteWebApiV1::class.java.simpleName}]"
    }

    /** Device state given to the apps the page installs. */
    private var installTriggerSource: String? = null

    fun setTriggerSource(triggerSource: String) {
        installTriggerSource = triggerSource
    }

    @JavascriptInterface
    fun getAppListConfig(callback: String) {
        Logger.d("$LOG_TAG getAppListConfig")
        Ignite.getDefaultController().eventActionManager.registerCallback(EventActionCallback(LOG_TAG, callback, webView))
        igniteConnector.startGetAppListConfigRequest(null)
    }

    @JavascriptInterface
    fun getLocaleConfig(callback: String) {
        Logger.d("$LOG_TAG getLocaleConfig")
        Ignite.getDefaultController().eventActionManager.registerCallback(EventActionCallback(LOG_TAG, callback, webView))
        igniteConnector.startGetLocaleConfigRequest(null)
    }

    @JavascriptInterface
    fun getApps(callback: String, listType: Int) {
        requestApps(callback, listType, null)
    }

    /**
     * The same, keeping only the packages named in the JSON array [packageNames].
     */
    @JavascriptInterface
    fun getAppsByPackageNames(callback: String, listType: Int, packageNames: String) {
        val filter = try {
            JSONArray(packageNames).let { array -> ArrayList((0 until array.length()).map { array.getString(it) }) }
        } catch (e: JSONException) {
            IgniteWebApiHelper(webView).sendErrorToCallback(callback, "packageNames must be a JSON array")
            return
        }
        requestApps(callback, listType, filter)
    }

    private fun requestApps(callback: String, listType: Int, packageFilter: ArrayList<String>?) {
        Logger.d("$LOG_TAG getApps listType: $listType, filter: $packageFilter")
        // The callback answers one request only.
        val appsCallback = object : GetAppsCallback(LOG_TAG, callback, webView) {
            override fun onGetAppsCompleted(applist: AppList?, ex: Exception?) {
                igniteConnector.unregisterCallback(this)
                super.onGetAppsCompleted(applist, ex)
            }
        }
        packageFilter?.let { appsCallback.setPackageFilter(it) }
        igniteConnector.registerCallback(appsCallback)
        igniteConnector.getAppsCached(listType)
    }

    /**
     * Installs an app given as the JSON the page got from getApps; false when it can't be read.
     */
    @JavascriptInterface
    fun installApplication(appJson: String): Boolean {
        val app = try {
            igniteConnector.parseJsonizedAppData(appJson)
        } catch (e: RuntimeException) {
            null
        }
        if (app?.packageName.isNullOrEmpty()) {
            Logger.d("$LOG_TAG installApplication: no app in $appJson")
            return false
        }
        installTriggerSource?.let { app!!.deviceState = it }
        val helper = AppListHelper.getInstance(context)
        val showNotifications = helper.configuredAppListOptions?.isAppListNotificationsEnabled ?: true
        igniteConnector.downloadApp(app!!, helper.listType, showNotifications, false, false, false)
        return true
    }
}
