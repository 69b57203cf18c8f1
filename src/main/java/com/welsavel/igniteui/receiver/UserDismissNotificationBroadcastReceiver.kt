/*
 * Handles the broadcast sent when the user dismisses a notification: it reports the dismissal,
 * then clears the task's notification and usually reposts a follow-up chosen by the
 * notificationType extra. onReceive hands the intent to handleDismissIntent, which checks the
 * action and calls reportDismissal before any dismiss or repost step. That order means the report
 * has already been sent even if a later step throws. Both methods read the task id extra under the
 * same key, with -1 as the missing value. Unknown or absent notification types are passed to
 * FirstBootOptOutNotificationUIGate instead of being dismissed.
 */
package com.welsavel.igniteui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.util.RepostNotificationsUtils

import java.util.HashMap

/**
 * Keeps no state of its own, so every broadcast is handled independently of earlier ones.
 */
class UserDismissNotificationBroadcastReceiver : BroadcastReceiver() {
    
    /**
     * -1 means "no task id", so nothing is dismissed. For example, an intent without the task id
     * extra yields -1, and the notification manager is never touched.
     */
    fun dismissNotification(context: Context, taskId: Int) {
        if (taskId != -1) {
            IgniteNotificationManager.getInstance(context).dismissByApplicationId(taskId)
        }
    }

    /**
     * A null intent, or any action other than ACTION, is ignored without logging. With the
     * matching action, a null context still reaches reportDismissal, but then throws at the
     * applicationContext lookup.
     */
    fun handleDismissIntent(context: Context?, intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            // A null action is compared as an empty string, so it never equals ACTION.
            if (ACTION == (action ?: "")) {
                Logger.d("$TAG : User dismissed Notification explicitly")
                // Runs before the switch, so every matching intent is reported whatever its
                // notification type.
                reportDismissal(context, intent)
                // Falls back to -1 when the intent has no extras or the key is missing.
                val taskId = intent.getIntExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TASK_ID", -1)
                val applicationContext = context!!.applicationContext
                // A missing notificationType extra is null and goes to the else branch. Each known
                // type dismisses the task and then reposts its own follow-up, except "odfeGMBA".
                when (intent.getStringExtra("notificationType")) {
                    "IntervalWizardNotification" -> {
                            dismissNotification(context, taskId)
                            RepostNotificationsUtils.repostIntervalWizardNotification(applicationContext)
                    }

                    "WizardNotification" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostNotificationWizardNotification(applicationContext)
                    }

                    "WizardReminderNotification" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostReminderNotification(applicationContext)
                    }

                    "OptInFotaReminder" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostOptInFotaReminderNotification(applicationContext)
                    }

                    "OptInFotaNotification" -> {
                        dismissNotification(context, taskId)
                        // The wizard notification is reposted only when Opt-In FOTA is not
                        // dynamic; the dismissal happens in both cases.
                        if (!OptInFotaUtils.isDynamic(context)) {
                            RepostNotificationsUtils.repostOptInFotaWizardNotification(
                                applicationContext,
                            )
                        }
                    }
                    "MRWizardNotification" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostMrNotificationWizardNotification(
                            applicationContext,
                        )
                    }
                    "MRWizardReminderNotification" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostMrReminderNotification(
                            applicationContext,
                        )
                    }
                    "odfeNotification" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostOdfeOnboardingNotification(
                            applicationContext,
                        )
                    }
                    "odfeReminder" -> {
                        dismissNotification(context, taskId)
                        RepostNotificationsUtils.repostOdfeReminderNotification(
                            applicationContext,
                        )
                    }
                    "odfeGMBA" -> {
                        // Only dismissed, with no repost. Any type not listed here is neither
                        // dismissed nor reposted and goes to the opt-out gate.
                        dismissNotification(context, taskId)
                    }else -> FirstBootOptOutNotificationUIGate.cancelNotificationSystemDismiss()
                }
            }
        }
    }

    /**
     * Collects metadata from the notification type, its helpers and, for one task id, the interval
     * wizard window. It sends nothing unless the intent carries a trigger source extra.
     */
    fun reportDismissal(
        context: Context?,
        intent: Intent,
    ) {
        // Read again here with a -1 default, matching the lookup in handleDismissIntent.
        val taskId =
            intent.getIntExtra(
                "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TASK_ID",
                -1,
            )
        // The same map is filled by several helpers. Each event gets its own copy through toMap,
        // so later changes to this map do not reach a sent event.
        val metaData: MutableMap<String, Any?> = HashMap()
        val notificationType: String? = intent.getStringExtra("notificationType")
        var source: Source? = null
        // Without a notification type there is no source, no type metadata and no FOTA, ODFE or
        // repost metadata.
        if (notificationType != null) {
            metaData["notificationType"] = notificationType
            source = SourceUtil.getSource(notificationType)
            OptInFotaUtils.addOptInFotaMetadata(notificationType, metaData)
            // ODFE metadata is skipped when context is null, because the helper needs a context.
            context?.let { OdfeHelper(it).addOdfeMetadata(notificationType, metaData, taskId) }
        }
        // The window metadata is added only for task id 700119 and only when a current window
        // exists; every other id skips the connector.
        if (taskId == 700119) {
            val intervalWizardWindow =
                IgniteConnector
                    .getInstance(context)
                    .uiConfig
                    .intervalWizardCurrentWindow()
            if (intervalWizardWindow != null) {
                metaData["intervalWizardWindow"] = intervalWizardWindow.asMetadata()
            }
        }
        if (notificationType != null) {
            RepostNotificationsUtils.addRepostMetadata(metaData, notificationType)
        }
        // If the trigger source extra is absent, the metadata built above is discarded and nothing
        // is reported.
        intent.getStringExtra("com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.TRIGGER_SOURCE")?.let {
            ReportingUtils.getReportingFacade().report(
                MedusaReportingEvent.NotificationUserDismissedEvent(
                    intent,
                    context?.packageName,
                    metaData.toMap(),
                ),
                source,
            )
            // An "optOut" dismissal is also reported as UnsubscribeNegative, with the same
            // metadata and without the source.
            if (notificationType == "optOut") {
                ReportingUtils.getReportingFacade().report(
                    MedusaReportingEvent.UnsubscribeNegativeEvent(
                        intent,
                        context?.packageName,
                        metaData.toMap(),
                    ),
                )
            }
        }
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        // Does all the work synchronously on the broadcast call.
        handleDismissIntent(context, intent)
    }

    companion object {
        /**
         * Must equal the action placed on the dismiss intent; anything else is ignored by
         * handleDismissIntent.
         */
        const val ACTION =
            "com.welsavel.igniteui.receiver.UserSwipedNotificationBroadcastReceiver_DISMISS_ACTION"

        /**
         * Prefix for log lines, for example "[UserDismissNotificationBroadcastReceiver] ".
         */
        val TAG = "[" + UserDismissNotificationBroadcastReceiver::class.java.simpleName + "] "
    }
}
