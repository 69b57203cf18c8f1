/*
 * Delivers a fetched app list to a JavaScript function in a web view. onGetAppsCompleted merges
 * extraApps into the fetched list by package name and stores the result in the companion's
 * cachedAppList, which every instance shares. sendAppsToFunction then filters that cache and calls
 * the JS function with the surviving apps. Filtering depends on resource flags, terms acceptance,
 * the opt-in gate, install state and packageFilter. A fetch error is sent to the callback as a
 * message instead.
 */
package com.welsavel.igniteui.web.api

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.App
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.notification.NotificationType
import com.welsavel.igniteui.web.IgniteWebValue
import com.welsavel.igniteui.web.IgniteWebView

/**
 * Callback implementation to pass the fetched app list to a JS function
 */
open class GetAppsCallback (
  private val tag: String,
  private val callback: String,
  private val webView: IgniteWebView
) : IgniteConnector.Callback {
  /**
   * Package names that let apps which are not installed stay in the list; when it is empty, no app
   * is removed for this reason.
   */
  private var packageFilter: ArrayList<String> = ArrayList()
  private var extraApps = AppList()

  private fun filterApps (appList: AppList): AppList {
    // Null or empty input yields a new empty list rather than null.
    if (AppList.isNullOrEmpty(appList)) {
      return AppList()
    }
    val clone: AppList = appList.clone()
    val iterator = clone.listIterator()
    val requiresUserAgreement = webView.context.resources.getBoolean(R.bool.requiresUserAgreement)
    val termsAndConditionAccepted = Ignite.getDefaultController().userConfig.termsAndConditionAccepted
    val enabled = UIController.getInstance().optInUIGate.enabled()
    outer@ while (iterator.hasNext()) {
      val app: App = iterator.next()
      // nextIndex after next() is the element's index plus one, so the first app gets 1. After a
      // removal, later apps are numbered by their new positions, e.g. [A,B,C] with A removed gives
      // B 1.
      app.appOrder = iterator.nextIndex()
      // When terms must be accepted and are not, and the opt-in gate is enabled, every app is kept
      // unchanged and the install and filter checks are skipped.
      if (requiresUserAgreement && !termsAndConditionAccepted && enabled) {
        continue
      } else if (webView.context.resources.getBoolean(R.bool.selectableAppList) && IgniteConnectorImpl.isAppInstalled(
          webView.context,
          app.packageName
        )
      ) {
        iterator.remove()
      } else if (IgniteConnectorImpl.isAppInstalled(webView.context, app.packageName)) {
        // Otherwise an installed app stays, with progress set to 200.
        app.progress = 200
        continue
      } else if (packageFilter.size > 0) {
        for (packageName in packageFilter) {
          if (app.packageName == packageName) {
            continue@outer
          }
        }
        iterator.remove()
      }
    }
    return clone
  }

  override fun onGetAppsCompleted(applist: AppList?, ex: Exception?) {
    if (ex == null) {
      Logger.d("$tag get apps call completed")
      if (applist != null) {
        // An extra app is appended only when no fetched app shares its package name, e.g. fetched
        // [a, b] with extras [b, c] becomes [a, b, c].
        for (extension in extraApps.list) {
          var found = false
          for (app in applist.list) {
            if (app.packageName == extension.packageName)
              found = true
          }
          if (!found)
            applist.add(extension)
        }
        // Written to the companion, so every instance later filters from this list.
        cachedAppList = applist
        sendAppsToFunction()
      } else {
        // A null list without an error resends the previously cached list, or an empty list if
        // nothing was cached yet.
        sendAppsToFunction()
      }
    } else {
      Logger.d("$tag get apps call error: ${ex.message ?: ""}")
      // A null message is sent as an empty string.
      IgniteWebApiHelper(webView).sendErrorToCallback(callback, ex.message ?: "")
    }
  }

  fun sendAppsToFunction () {
    // Uses this instance's packageFilter on the shared cache; nothing is sent if callback is not a
    // valid function.
    val newList = filterApps(cachedAppList ?: AppList())
    val webValue = IgniteWebValue(callback)
    if (webValue.isValid && webValue.isFunction) {
      val list: List<AppProductionExtension> = newList.list
      webValue.callFunction(webView, list)
    }
  }

  /**
   * Specify additional apps
   * @param apps Additional Apps
   */
  fun setExtraApps (apps: AppList) {
    extraApps = apps
  }

  /**
   * Specify package names filter
   * @param packageList Package names list
   */
  fun setPackageFilter (packageList: ArrayList<String>) {
    packageFilter = packageList
  }

  /**
   * The download and installation events of the connector callback are all given empty bodies
   * here.
   */
  override fun onDownloadEnded (id: Int, appPackageName: String?, appName: String?, ex: Exception?,
                                 notificationType: NotificationType?, s: String?, installSource: String?, sessionId: String?,
                                 jsonAppData: String?, iconUrl: String?, source: Source?) {}

  override fun onDownloadProgress (id: Int, appPackageName: String?, appName: String?, size: Long,
                                    percentage: Double, notificationType: NotificationType?, s: String?, installSource: String?,
                                    iconUrl: String?, source: Source?) {}


  override fun onDownloadStarted (id: Int, appPackageName: String?, appName: String?,
                                   notificationType: NotificationType?, s: String?, installSource: String?, iconUrl: String?,
                                   source: Source?) {}

  override fun onDownloadWillBeRestartedLater (id: Int, appPackageName: String?, appName: String?,
                                                ex: Exception?, notificationType: NotificationType?, s: String?, installSource: String?,
                                                iconUrl: String?, source: Source?) {}

  override fun onInstallationEnded (id: Int, appPackageName: String?, appName: String?, ex: Exception?,
                                     notificationType: NotificationType?, s: String?, installSource: String?, sessionId: String?,
                                     jsonAppData: String?, initialInstallStatus: Int, iconUrl: String?, source: Source?) {}

  override fun onInstallationStarted (id: Int, appPackageName: String?, appName: String?,
                                       notificationType: NotificationType?, s: String?, installSource: String?, iconUrl: String?,
                                       source: Source?) {}

  companion object {
    /**
     * Holds the last merged list from any instance; null until a fetch completes with a non-null
     * list.
     */
    var cachedAppList: AppList? = null
  }
}
