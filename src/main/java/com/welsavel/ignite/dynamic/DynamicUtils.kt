/*
 * Picks which get-apps additional parameters to send for a dynamic notification, based on the
 * notification type in the given attributes. One method handles ODFE and the other handles Opt-In
 * FOTA. Each method matches the type string exactly, logs which branch it took and returns a new
 * parameters object. For any type it does not list, each method falls back to a default branch.
 */
package com.welsavel.ignite.dynamic

import com.welsavel.ignite.data.getApps.GetAppsAdditionalParams
import com.welsavel.ignite.data.getApps.OdfeDynamicGmbaAdditionalParams
import com.welsavel.ignite.data.getApps.OdfeDynamicOnboardingAdditionalParams
import com.welsavel.ignite.data.getApps.OdfeDynamicReminderAdditionalParams
import com.welsavel.ignite.data.getApps.OptInFotaDynamicDeliveryAdditionalParams
import com.welsavel.ignite.data.getApps.OptInFotaDynamicDeliveryFullScreenAdditionalParams
import com.welsavel.ignite.data.getApps.OptInFotaDynamicDeliveryReminderAdditionalParams
import com.welsavel.ignite.data.getApps.OptInFotaDynamicSecondAdditionalParams
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes

class DynamicUtils {
  companion object {
    private val logTag = "[${DynamicUtils::class.java.simpleName}] "

    @JvmStatic
    fun getAppsAdditionalParamsForOdfe(attributes: Attributes): GetAppsAdditionalParams {
      // Matching is exact and case-sensitive. Null and "odfeGMBA" both give the GMBA params, and
      // "odfeReminder" gives the reminder params. Any other value, including an empty string or
      // "OptInFotaReminder", gives the onboarding params.
      return when (attributes.notificationType) {
        null -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", ODFE GMBA"
          )
          OdfeDynamicGmbaAdditionalParams()
        }
        "odfeGMBA" -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", ODFE GMBA"
          )
          OdfeDynamicGmbaAdditionalParams()
        }
        "odfeReminder" -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", ODFE Reminder"
          )
          OdfeDynamicReminderAdditionalParams()
        }
        else -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", ODFE Onboarding"
          )
          OdfeDynamicOnboardingAdditionalParams()
        }
      }
    }

    @JvmStatic
    fun getAppsAdditionalParamsForOptInFota(attributes: Attributes): GetAppsAdditionalParams {
      // Here null and "OptInFotaNotificationGMBA" both give the second-notification params, and
      // "OptInFotaReminder" gives the reminder params. An empty string is split off from the other
      // unknown values.
      return when (attributes.notificationType) {
        null -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", Opt-In FOTA GMBA"
          )
          OptInFotaDynamicSecondAdditionalParams()
        }
        "OptInFotaReminder" -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", Opt-In FOTA Reminder"
          )
          OptInFotaDynamicDeliveryReminderAdditionalParams()
        }
        "OptInFotaNotificationGMBA" -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", Opt-In FOTA GMBA"
          )
          OptInFotaDynamicSecondAdditionalParams()
        }
        "" -> {
          // For an empty type, this branch calls removeNotificationType on the caller's attributes
          // before returning the full-screen params. No other branch in either method changes the
          // attributes.
          attributes.removeNotificationType()
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", Opt-In FOTA FullScreen"
          )
          OptInFotaDynamicDeliveryFullScreenAdditionalParams()
        }
        else -> {
          Logger.d(
            logTag + ", GetAppsAdditionalParams" + ", Opt-In FOTA Notification"
          )
          OptInFotaDynamicDeliveryAdditionalParams()
        }
      }
    }
  }
}
