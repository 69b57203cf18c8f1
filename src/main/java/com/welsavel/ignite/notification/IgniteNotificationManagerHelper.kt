package com.welsavel.ignite.notification

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Whether Ignite may show notifications, and the prompt that asks the user for the permission
 * (Android 13 and later). Listeners hear once when the user answered the prompt.
 */
class IgniteNotificationManagerHelper private constructor() {

    /**
     * Told once the user answered (or left) the notification permission prompt.
     */
    fun interface UserInteractedWithNotificationPromptListener {
        fun onUserInteracted()
    }

    private val listeners = CopyOnWriteArrayList<UserInteractedWithNotificationPromptListener>()

    fun addUserInteractedWithNotificationPromptListener(listener: UserInteractedWithNotificationPromptListener) {
        listeners.add(listener)
    }

    /**
     * Tells every waiting listener once, then forgets them.
     */
    fun onUserInteractedWithNotificationPrompt() {
        val toTell = ArrayList(listeners)
        listeners.removeAll(toTell.toSet())
        toTell.forEach {
            try {
                it.onUserInteracted()
            } catch (e: Exception) {
                Logger.e("$TAG listener failed", e)
            }
        }
    }

    companion object {
        private const val TAG = "[IgniteNotificationManagerHelper]"
        const val KEY_LAST_NOTIFICATION_PROMPT_TIME = "keyLastNotificationPermissionPromptTime"

        private val helper by lazy { IgniteNotificationManagerHelper() }

        fun getInstance(): IgniteNotificationManagerHelper = helper

        fun checkNotificationsAreEnabled(context: Context): Boolean {
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        }

        /**
         * True when the configuration asks for the prompt, notifications are not allowed, the
         * system can ask (Android 13+), and the last prompt is at least
         * notificationPermissionPromptInterval days ago.
         */
        fun shouldShowNotificationPrompt(context: Context): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
            if (checkNotificationsAreEnabled(context)) return false
            if (!Ignite.isInitialized()) return false
            val controller = Ignite.getDefaultController()
            if (!controller.igniteConfig.showNotificationPermissionPrompt()) return false
            val last = controller.preferences.getLong(KEY_LAST_NOTIFICATION_PROMPT_TIME, -1L)
            val interval = TimeUnit.DAYS.toMillis(controller.igniteConfig.notificationPermissionPromptInterval().toLong())
            return last <= 0L || System.currentTimeMillis() - last >= interval
        }

        fun openNotificationPromptActivity(context: Context) {
            if (Ignite.isInitialized()) {
                Ignite.getDefaultController().preferences.set(KEY_LAST_NOTIFICATION_PROMPT_TIME, System.currentTimeMillis())
            }
            val intent = Intent(context, NotificationPromptActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
