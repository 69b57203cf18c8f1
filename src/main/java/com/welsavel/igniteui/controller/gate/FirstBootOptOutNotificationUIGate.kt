/*
 * Shows the first-boot opt-out notification and takes it down again at a configured deadline. The
 * factory picks this gate or the Disabled one from the UI config.
 * scheduleFirstBootOptOutNotification skips users who already opted out, builds the notification
 * from the current locale texts, displays it and arms a dismiss runnable on the main-thread
 * handler. All gates share that one pending runnable through the companion, guarded by the
 * companion's lock. A later schedule therefore replaces the earlier deadline, and
 * cancelNotificationSystemDismiss removes whatever is pending.
 */
package com.welsavel.igniteui.controller.gate

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.notification.IgniteNotificationFactory
import com.welsavel.igniteui.util.LocaleConfigResources

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The first-boot opt-out notification (700112): it asks once whether the user wants app
 * recommendations. It dismisses itself after the configured deadline unless the user acted on it
 * first (cancelNotificationSystemDismiss). A user who opted out (event 600131, the engine's
 * permanent opt-out) gets no wizard or reminder notifications.
 */
open class FirstBootOptOutNotificationUIGate {

    companion object {
        private val logTag = "[${FirstBootOptOutNotificationUIGate::class.java.simpleName}]"
        const val TASK_ID = 700112
        const val NOTIFICATION_TYPE = "optOut"

        /**
         * Created on first use and bound to the main looper, so the dismiss runs on the main
         * thread.
         */
        private val handler by lazy { Handler(Looper.getMainLooper()) }
        /**
         * At most one dismiss is pending; the field is null when none is armed, or after it ran or
         * was cancelled.
         */
        private var systemDismiss: Runnable? = null

        @JvmStatic
        fun createGate(uiConfig: UiConfig): FirstBootOptOutNotificationUIGate =
            if (uiConfig.firstBootOptOutEnabled()) FirstBootOptOutNotificationUIGate() else FirstBootOptOutNotificationUIGateDisabled()

        @JvmStatic
        fun areNotificationsOptedOut(): Boolean = Ignite.getDefaultController().userConfig.permanentOptOut

        @JvmStatic
        fun areNotificationsOptedIn(): Boolean = !areNotificationsOptedOut()

        /**
         * The user acted on the opt-out notification: it is no longer dismissed at the deadline.
         */
        @JvmStatic
        @Synchronized
        fun cancelNotificationSystemDismiss() {
            systemDismiss?.let {
                Logger.d("$logTag cancelNotificationSystemDismiss")
                handler.removeCallbacks(it)
            }
            systemDismiss = null
        }

        @Synchronized
        private fun scheduleSystemDismiss(context: Context, delayMillis: Long) {
            // Removing the earlier runnable first means a second schedule restarts the deadline
            // instead of leaving two dismisses pending.
            systemDismiss?.let { handler.removeCallbacks(it) }
            val dismiss = Runnable {
                Logger.d("$logTag opt-out notification reached its deadline, dismissing it")
                IgniteNotificationManager.getInstance(context).dismissByApplicationId(TASK_ID)
                // Inside the lambda, this is the companion object, the same lock the @Synchronized
                // methods take, so clearing the field cannot interleave with a cancel or a new
                // schedule.
                synchronized(this) { systemDismiss = null }
            }
            systemDismiss = dismiss
            handler.postDelayed(dismiss, delayMillis)
        }
    }

    open fun scheduleFirstBootOptOutNotification(context: Context) {
        if (areNotificationsOptedOut()) {
            Logger.d("$logTag scheduleFirstBootOptOutNotification: the user already opted out")
            return
        }
        val uiConfig = IgniteConnector.getInstance(context).uiConfig
        // Example: a deadline of 3600 s becomes 3,600,000 ms, which goes both into the
        // notification and into the dismiss delay.
        val deadlineMillis = TimeUnit.SECONDS.toMillis(uiConfig.firstBootOptOutDeadlineInSeconds())
        // Falls back to config resources built with a null second argument when there is no
        // application instance or its locale value is still null.
        val locale = AndroidApplicationInstance.getInstance()?.let { AndroidApplicationInstance.mainRepo.locale.value }
            ?: LocaleConfigResources(context, null)
        val notification = IgniteNotificationFactory.buildOptOutNotification(
            context, TASK_ID, UUID.randomUUID().toString(), LegacyUUIDHelper().getUUID(false), NOTIFICATION_TYPE,
            locale.optOutNotificationTitle, locale.optOutNotificationDescription,
            locale.optOutNotificationAction, locale.optOutNotificationAction2, deadlineMillis
        )
        Logger.d("$logTag showing the opt-out notification until ${deadlineMillis / 1000} s from now")
        IgniteNotificationManager.getInstance(context).display(notification)
        // The runnable keeps this context until the deadline, so the application context is passed
        // when there is one.
        scheduleSystemDismiss(context.applicationContext ?: context, deadlineMillis)
    }
}
