/*
 * Answers notification questions from the wizard's UI config and the default controller's
 * IgniteConfig: whether the wizard flow is the notification flow, whether a type string is the
 * reminder type, and whether interval-wizard, notification-wizard or reminder notifications should
 * be pinned. The check functions log their input or result through Logger before returning it.
 * Pinning answers read the config again on every call through getIgniteConfig2, so they follow
 * whatever config the controller holds at that moment.
 */
package com.welsavel.igniteui.notification

import android.content.Context
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.igniteconnector.IgniteConnector

class IgniteNotificationFactoryHelper {

    companion object {
        val TAG = "[IgniteNotificationFactoryHelper]"
        fun getIgniteConfig2(): IgniteConfig {
            return Ignite.getDefaultController().getIgniteConfig()
        }

        fun isNotificationWizard(context: Context): Boolean {
            val flowType = IgniteConnector.getInstance(context).uiConfig.wizardFlowType()
            Logger.d("$TAG Notification wizard check. Flow: $flowType")
            // Exact, case-sensitive match, so any other flow value, including a differently cased
            // "notification", gives false.
            return flowType == "Notification"
        }

        fun isReminderType(context: Context, notificationType: String): Boolean {
            Logger.d("$TAG Notification type check. Type: $notificationType")
            // The context is unused; the string matches TYPE_REMINDER's notificationType but not
            // TYPE_MR_REMINDER's "MRWizardReminderNotification".
            return notificationType == "WizardReminderNotification"
        }

        /**
         * The context parameter is not read here or in the other two pinning checks.
         */
        fun shouldPinIntervalWizard(context: Context): Boolean {
            val willPinNotification =
                getIgniteConfig2().pinIntervalWizardNotification()
            Logger.d("$TAG Notification Interval Wizard Pinning: $willPinNotification")
            return willPinNotification
        }

        fun shouldPinNotificationWizard(context: Context): Boolean {
            val willPinNotification =
                getIgniteConfig2().pinNotificationWizardNotification()
            Logger.d("$TAG Notification Wizard Pinning: $willPinNotification")
            return willPinNotification
        }

        fun shouldPinReminders(context: Context): Boolean {
            val willPinNotification = getIgniteConfig2().pinReminderNotifications()
            Logger.d("$TAG Notification Reminder Pinning: $willPinNotification")
            return willPinNotification
        }
    }
}
