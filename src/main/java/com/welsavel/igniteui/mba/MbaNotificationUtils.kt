/*
 * Records silently installed apps as JSON in a private SharedPreferences file, grouped by process,
 * and shows one delayed notification for them. An install call adds the app to the record, stores
 * the latest process and trigger source, sets the due time only when none is pending, and posts a
 * delayed display on a main-thread handler. The boot call posts it again from the stored due time.
 * The display step clears the due time and shows the notification only while the stored process
 * still has an unshown app. Callers read the record through getSilentApps and mark it with
 * setSilentAppsAsShown.
 */
package com.welsavel.igniteui.mba

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.newdynamic.DynamicUtils
import com.welsavel.igniteui.notification.IgniteNotificationFactory
import com.welsavel.igniteui.util.LocaleConfigResources
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * The "apps were installed silently" (MBA) notification. Each app a background flow installs new is
 * remembered under the process that delivered it; mbaNotificationDelaySeconds after the first of
 * them one notification tells the user, and its info page (MbaAppInfoActivity) lists the apps.
 * Apps count as shown once that page listed them.
 */
class MbaNotificationUtils {

    companion object {
        private val TAG = "[${MbaNotificationUtils::class.java.simpleName}]"
        private const val PREFERENCES = "keyMbaNotificationSharedPref"
        /** {"processId": {"packageName": shown}} */
        private const val KEY_SILENT_APPS = "keySilentApps"
        /**
         * Due time in epoch milliseconds. A value of 0, or no value, means no notification is
         * pending; display removes it, so the next install starts a new delay.
         */
        private const val KEY_NOTIFICATION_DUE_AT = "keyMbaNotificationDueAt"
        /**
         * Only the latest install's process is kept. display checks and reports that process
         * alone, even when the record holds apps of others.
         */
        private const val KEY_PROCESS_ID = "keyMbaNotificationProcessId"
        private const val KEY_TRIGGER_SOURCE = "keyMbaNotificationTriggerSource"
        const val MBA_NOTIFICATION_ID = 3000
        const val LEGACY_FLOW = "legacy_flow_1"

        /**
         * Used only by schedule. Because every schedule clears it first, at most one display is
         * waiting, and that display runs on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        private val gson = Gson()
        /**
         * Gson needs the full generic type to rebuild the nested map; the class object alone would
         * lose the key and value types.
         */
        private val appsType = object : TypeToken<MutableMap<String, MutableMap<String, Boolean>>>() {}.type

        /**
         * Remembers an app a silent flow installed (not an update or reinstall) and arms the
         * notification, when the config enables it.
         */
        @JvmStatic
        fun showMbaNotificationOnAppInstalled(
            context: Context,
            packageName: String,
            installSource: String?,
            success: Boolean,
            appId: Int,
            mbaStatus: Int
        ) {
            val config = Ignite.getDefaultController().igniteConfig
            // Only fresh installs count: a failed task, an app that was already installed, a
            // missing or non-matching install source, or a disabled config leaves the record
            // untouched.
            if (!success || mbaStatus != ApplicationTaskInfo.INITIAL_STATUS_NOT_INSTALLED ||
                installSource == null || !DynamicUtils.isGmbaProgressNotification(installSource) ||
                !config.mbaNotificationEnabled()
            ) {
                return
            }
            // Falls back to the install source as the group key when the database has no row, or
            // no process, for the package.
            val processId = Ignite.getDefaultController().dbHelper.getAppByPackageName(packageName)?.processId
                ?: installSource
            Logger.d("$TAG silent install of $packageName ($appId), process $processId")
            val preferences = preferences(context)
            val apps = readApps(preferences)
            // An app recorded again is reset to not shown, so it counts toward the next
            // notification.
            apps.getOrPut(processId) { mutableMapOf() }[packageName] = false
            val editor = preferences.edit().putString(KEY_SILENT_APPS, gson.toJson(apps))
                .putString(KEY_PROCESS_ID, processId)
                .putString(KEY_TRIGGER_SOURCE, installSource)
            // The first app of a batch fixes when the notification comes.
            if (preferences.getLong(KEY_NOTIFICATION_DUE_AT, 0L) == 0L) {
                // The seconds are turned into milliseconds as a Long, e.g. 30 becomes 30000. An
                // app installed 10 s after the first one, with this 30 s delay, keeps the first
                // app's due time, so both appear in one notification 30 s after the first install.
                editor.putLong(KEY_NOTIFICATION_DUE_AT, System.currentTimeMillis() + config.mbaNotificationDelaySeconds() * 1000L)
            }
            editor.apply()
            // Rescheduling keeps the same due time, so a later app does not push the notification
            // back.
            schedule(context.applicationContext, preferences)
        }

        /**
         * A pending notification does not survive a reboot in memory: it is armed again for the rest
         * of its delay (at once when that has passed).
         */
        @JvmStatic
        fun scheduleMbaNotificationOnBootCompleted(context: Context) {
            val preferences = preferences(context)
            if (preferences.getLong(KEY_NOTIFICATION_DUE_AT, 0L) != 0L) {
                schedule(context.applicationContext, preferences)
            }
        }

        /**
         * Returns a copy read fresh from the JSON, or a new empty map. Changes to it are not
         * stored.
         */
        @JvmStatic
        fun getSilentApps(processId: String): MutableMap<String, Boolean> =
            readApps(preferences(appContext()))[processId] ?: mutableMapOf()

        @JvmStatic
        fun getSilentApps(): MutableMap<String, Boolean> {
            val all = mutableMapOf<String, Boolean>()
            // A package recorded under several processes appears once, and one process's value
            // overwrites the other's.
            readApps(preferences(appContext())).values.forEach { all.putAll(it) }
            return all
        }

        @JvmStatic
        fun setSilentAppsAsShown() {
            val preferences = preferences(appContext())
            val apps = readApps(preferences)
            // Entries are kept and flagged, not removed, so a later install of the same package
            // can reset just that flag.
            apps.values.forEach { processApps -> processApps.keys.forEach { processApps[it] = true } }
            preferences.edit().putString(KEY_SILENT_APPS, gson.toJson(apps)).apply()
        }

        private fun appContext(): Context = Ignite.getDefaultController().context

        private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        private fun readApps(preferences: SharedPreferences): MutableMap<String, MutableMap<String, Boolean>> =
            preferences.getString(KEY_SILENT_APPS, null)?.let { gson.fromJson(it, appsType) } ?: mutableMapOf()

        private fun schedule(context: Context, preferences: SharedPreferences) {
            // A due time already in the past, e.g. after a long reboot, gives a negative
            // difference that is clamped to 0, so display runs at once.
            val delay = (preferences.getLong(KEY_NOTIFICATION_DUE_AT, 0L) - System.currentTimeMillis()).coerceAtLeast(0L)
            // Removes any earlier pending display, so repeated installs and the boot call never
            // stack notifications.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ display(context) }, delay)
        }

        /**
         * Shown only while the last process still has apps the user has not seen.
         */
        private fun display(context: Context) {
            val preferences = preferences(context)
            // With no process stored, it returns before clearing the due time.
            val processId = preferences.getString(KEY_PROCESS_ID, null) ?: return
            val triggerSource = preferences.getString(KEY_TRIGGER_SOURCE, null).orEmpty()
            // The due time is cleared before the check, so the batch ends even when nothing is
            // shown.
            preferences.edit().remove(KEY_NOTIFICATION_DUE_AT).apply()
            if (readApps(preferences)[processId]?.containsValue(false) != true) {
                return
            }
            // Uses the repository's current locale strings, or builds them from the context when
            // none are loaded yet.
            val locale = AndroidApplicationInstance.mainRepo.locale.value ?: LocaleConfigResources(context, null)
            // When the config turns off the flow list, the legacy flow name is sent in place of
            // the trigger source.
            val flowType = if (Ignite.getDefaultController().igniteConfig.mbaFlowList()) triggerSource else LEGACY_FLOW
            val notification = IgniteNotificationFactory.buildSilentInstallForAppsDoneNotification(
                context,
                MBA_NOTIFICATION_ID,
                locale.resMsgSilentAppInstallNotificationTitle,
                locale.resMsgSilentAppInstallNotificationDesc,
                locale.resMsgSilentAppInstallNotificationActionMoreInfo,
                locale.resMsgSilentAppInstallNotificationActionClose,
                locale.resMsgSilentAppInstallNotificationImageUrl,
                UUID.randomUUID().toString(),
                triggerSource,
                processId,
                flowType
            )
            Logger.d("$TAG showing the silent install notification of process $processId")
            IgniteNotificationManager.getInstance(context).display(notification)
        }
    }
}
