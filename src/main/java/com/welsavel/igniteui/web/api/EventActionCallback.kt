/*
 * Passes a loaded configuration to a JavaScript function in a web view, driven by engine events.
 * When the event manager calls actionsForEvent with 600140 or 600141, the matching config is read
 * through an overridable property. It is then passed to the function named by callback, or an
 * error message is sent instead if the config is null. In every handled case the instance then
 * removes itself from the default controller's event action manager.
 */
package com.welsavel.igniteui.web.api

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.event.EventActionEngine
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.list.LocaleConfigItemOptions
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.view.util.LocaleConfigHelper
import com.welsavel.igniteui.web.IgniteWebValue
import com.welsavel.igniteui.web.IgniteWebView
import java.util.UUID

open class EventActionCallback (private val tag: String, private val callback: String, private val webView: IgniteWebView) : EventActionEngine {
  private fun deliverConfig (config: Any?) {
    val webValue = IgniteWebValue(callback)
    if (webValue.isValid && webValue.isFunction) {
      if (config != null) {
        webValue.callFunction(webView, config)
      } else {
        Logger.d("$tag config call error: $BAD_CONFIG_ERROR_RESPONSE")
        IgniteWebApiHelper(webView).sendErrorToCallback(callback, BAD_CONFIG_ERROR_RESPONSE)
      }
    }
    // Removal runs even when callback is not a valid function, so an unusable callback is still
    // unregistered.
    Ignite.getDefaultController().eventActionManager.removeCallback(this)
  }

  @Synchronized
  override fun actionsForEvent(event: Int): IntArray? {
    when (event) {
      600140 -> {
        Logger.d("$tag applist config is loaded")
        deliverConfig(appListConfig)
      }
      600141 -> {
        Logger.d("$tag locale config is loaded")
        deliverConfig(localeConfig)
      }
      else -> {}
    }
    // Returns null for every event, including the two handled above.
    return null
  }

  open val appListConfig: AppListOptions?
    get() = run {
      // Each read sets a fresh random session id before fetching the options, so reading the
      // property twice changes the session id twice.
      AppListHelper.getInstance(webView.context).setNewSessionId(UUID.randomUUID().toString())
      AppListHelper.getInstance(webView.context).getConfiguredAppListOptions();
    }

  // The stored locale: the main repo's value is posted and may still be the old one.
  open val localeConfig: LocaleConfigItemOptions?
    get() = LocaleConfigHelper(webView.context).configuredLocaleOptions

  companion object {
    const val BAD_CONFIG_ERROR_RESPONSE = "configuration is invalid or missing"
  }
}
