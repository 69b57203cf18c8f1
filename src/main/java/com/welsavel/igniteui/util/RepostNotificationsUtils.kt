/*
 * Keeps a repost counter for each wizard and reminder notification type, and checks each repost
 * against a limit read from the UI config. Each repost method gets uiConfig from the UIController
 * singleton and compares the matching counter with its limit. Below the limit it hands the work to
 * the matching UI gate, or to IntervalWizardUtils for the interval wizard. At or above the limit
 * it calls performLimitReached, which zeroes that type's counters through resetCounts.
 * addRepostMetadata maps a type string back to the same counter and limit pair so callers can tag
 * event metadata with them.
 */
package com.welsavel.igniteui.util

import android.content.Context
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.controller.gate.MRNotificationWizardNotificationUIGate
import com.welsavel.igniteui.controller.gate.MRWizardReminderNotificationUIGate
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.notification.Types
import kotlin.jvm.JvmStatic

object RepostNotificationsUtils {
    /**
     * Exposed to Java as a static field and used as the prefix of every log line in this object.
     */
    @JvmField
    val logTag = "[" + RepostNotificationsUtils::class.simpleName + "]"

    /**
     * Zeroes only the counters that belong to the given type. The two reminder types also clear
     * their last* companion counter. Any type not listed falls into the empty else branch and
     * leaves all counters unchanged.
     */
    @JvmStatic
    fun resetCounts(type: Types) {
        Logger.d("$logTag resetCounts(): $type")
        when (type) {
            Types.TYPE_NOTIFICATION -> notificationRepostCount = 0
            Types.TYPE_REMINDER -> {
                reminderRepostCount = 0
                lastReminderRepostCount = 0
            }

            Types.TYPE_MR_NOTIFICATION -> mrNotificationRepostCount = 0
            Types.TYPE_MR_REMINDER -> {
                mrReminderRepostCount = 0
                lastMrReminderRepostCount = 0
            }

            Types.TYPE_FOTA_NOTIFICATION -> fotaNotificationRepostCount = 0
            Types.TYPE_FOTA_REMINDER -> fotaReminderRepostCount = 0
            Types.TYPE_INTERVAL -> iwRepostCount = 0
            Types.TYPE_ODFE_ONBOARDING -> odfeOnboardingNotificationRepostCount = 0
            Types.TYPE_ODFE_REMINDER -> odfeReminderNotificationRepostCount = 0
            else -> {}
        }
    }

    /**
     * The type string is matched against each Types entry's notificationType, and the first match
     * picks the counter and its limit. An unknown string leaves repostCount at 0, so nothing is
     * written. The in Any projection lets Int values be put into the map.
     */
    fun addRepostMetadata(
        metadata: MutableMap<String, in Any>,
        type: String
    ) {
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        var repostCount = 0
        var repostLimit = 0
        if (type == Types.TYPE_NOTIFICATION.notificationType) {
            repostCount = notificationRepostCount
            repostLimit = uiConfig.notificationWizardRepostLimit()
        } else if (type == Types.TYPE_REMINDER.notificationType) {
            repostCount = reminderRepostCount
            repostLimit = uiConfig.reminderWizardRepostLimit()
        } else if (type == Types.TYPE_MR_NOTIFICATION.notificationType) {
            repostCount = mrNotificationRepostCount
            repostLimit = uiConfig.mrNotificationWizardRepostLimit()
        } else if (type == Types.TYPE_MR_REMINDER.notificationType) {
            repostCount = mrReminderRepostCount
            repostLimit = uiConfig.mrReminderWizardRepostLimit()
        } else if (type == Types.TYPE_FOTA_NOTIFICATION.notificationType) {
            repostCount = fotaNotificationRepostCount
            repostLimit = uiConfig.fotaWizardRepostLimit()
        } else if (type == Types.TYPE_FOTA_REMINDER.notificationType) {
            repostCount = fotaReminderRepostCount
            repostLimit = uiConfig.fotaReminderRepostLimit()
        } else if (type == Types.TYPE_INTERVAL.notificationType) {
            repostCount = iwRepostCount
            repostLimit = uiConfig.intervalWizardRepostLimit()
        } else if (type == Types.TYPE_ODFE_ONBOARDING.notificationType) {
            repostCount = odfeOnboardingNotificationRepostCount
            repostLimit = uiConfig.odfeWizardRepostLimit()
        } else if (type == Types.TYPE_ODFE_REMINDER.notificationType) {
            repostCount = odfeReminderNotificationRepostCount
            repostLimit = uiConfig.odfeReminderRepostLimit()
        }
        // Keys are added only after at least one repost. For example, reminderRepostCount 2 with a
        // reminder limit of 3 adds repostCount=2 and repostLimit=3, while a count of 0 leaves the
        // map untouched.
        if (repostCount > 0) {
            metadata["repostCount"] = repostCount
            metadata["repostLimit"] = repostLimit
        }
    }

    /**
     * Reached from every repost method once its counter is no longer below the limit. Resetting to
     * zero means the next call for the same type passes the check again.
     */
    fun performLimitReached(type: Types) {
        Logger.d("$logTag reportLimitReached(): $type")
        resetCounts(type)
    }

    fun repostIntervalWizardNotification(context: Context) {
        Logger.d("$logTag repostIntervalWizardNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        // The check is strict: with a limit of 3, counts 0, 1 and 2 repost, and a count of 3
        // resets to 0. A limit of 0 never reposts and resets on every call.
        if (iwRepostCount < uiConfig.intervalWizardRepostLimit()) {
            IntervalWizardUtils.repostIntervalWizardNotification(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_INTERVAL)
        }
    }

    fun repostMrNotificationWizardNotification(context: Context) {
        Logger.d("$logTag repostMrNotificationWizardNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        // An unchecked cast: it throws ClassCastException if the controller holds a gate that is
        // not the MR implementation.
        val gate =
            UIController.getInstance().notificationWizardNotificationUIGate as MRNotificationWizardNotificationUIGate
        // The limit is read from uiConfig on every call, so a config change applies at the next
        // repost.
        if (mrNotificationRepostCount < uiConfig.mrNotificationWizardRepostLimit()) {
            gate.repostNotificationToLaunchWizard(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_MR_NOTIFICATION)
        }
    }

    fun repostMrReminderNotification(context: Context) {
        Logger.d("$logTag repostMrReminderNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        // Same cast as the MR notification path, here for the reminder gate.
        val gate =
            UIController.getInstance().wizardReminderNotificationUIGate as MRWizardReminderNotificationUIGate
        if (mrReminderRepostCount < uiConfig.mrReminderWizardRepostLimit()) {
            gate.repostWizardReminderNotification(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_MR_REMINDER)
        }
    }

    fun repostNotificationWizardNotification(context: Context) {
        Logger.d("$logTag repostNotificationWizardNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        // Uses the gate as declared on the controller, with no cast, unlike the MR variant above.
        val gate = UIController.getInstance().notificationWizardNotificationUIGate
        if (notificationRepostCount < uiConfig.notificationWizardRepostLimit()) {
            gate.repostNotificationToLaunchWizard(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_NOTIFICATION)
        }
    }

    fun repostOdfeOnboardingNotification(context: Context) {
        Logger.d("$logTag repostOdfeOnboardingNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        val gate = UIController.getInstance().odfeV2NotificationUIGate
        if (odfeOnboardingNotificationRepostCount < uiConfig.odfeWizardRepostLimit()) {
            // Onboarding is the only ODFE path that also receives the dynamic-tasks TaskManager
            // queue.
            gate.repostOdfeOnboardingNotification(
                context, uiConfig,
                TaskManager.getInstance(TaskManager.QUEUE_DYNAMIC_TASKS)
            )
        } else {
            performLimitReached(Types.TYPE_ODFE_ONBOARDING)
        }
    }

    fun repostOdfeReminderNotification(context: Context) {
        Logger.d("$logTag repostOdfeReminderNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        val gate = UIController.getInstance().odfeV2NotificationUIGate
        // The reminder check uses odfeReminderRepostLimit, which is separate from the onboarding
        // wizard limit.
        if (odfeReminderNotificationRepostCount < uiConfig.odfeReminderRepostLimit()) {
            gate.repostOdfeReminderNotification(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_ODFE_REMINDER)
        }
    }

    fun repostOptInFotaReminderNotification(context: Context) {
        Logger.d("$logTag repostOptInFotaReminderNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        val gate = UIController.getInstance().optInFotaNotificationUIGate
        // Writes -1 to the stored last-FOTA time before the limit check, so the write happens on
        // both branches.
        OptInFotaStorageUtils(context).setOptInFotaTimeOfLastFota(-1L)
        if (fotaReminderRepostCount < uiConfig.fotaReminderRepostLimit()) {
            gate.repostWizardReminderNotification(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_FOTA_REMINDER)
        }
    }

    fun repostOptInFotaWizardNotification(context: Context) {
        Logger.d("$logTag repostOptInFotaWizardNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        val gate = UIController.getInstance().optInFotaNotificationUIGate
        // Same storage write as the FOTA reminder path, made before the limit check regardless of
        // its outcome.
        OptInFotaStorageUtils(context).setOptInFotaTimeOfLastFota(-1L)
        // Only taskManager is passed by name, so any parameters after uiConfig that are not named
        // keep their defaults.
        if (fotaNotificationRepostCount < uiConfig.fotaWizardRepostLimit()) {
            // the third parameter keeps its default value
            gate.repostNotificationToLaunchWizard(
                context,
                uiConfig,
                taskManager = TaskManager.getInstance(TaskManager.QUEUE_DYNAMIC_TASKS)
            )
        } else {
            performLimitReached(Types.TYPE_FOTA_NOTIFICATION)
        }
    }

    /**
     * The plain reminder path, which uses the gate's declared type without a cast.
     */
    fun repostReminderNotification(context: Context) {
        Logger.d("$logTag repostReminderNotification()")
        val uiConfig = UIController.getInstance().igniteConnector.uiConfig
        val gate = UIController.getInstance().wizardReminderNotificationUIGate
        if (reminderRepostCount < uiConfig.reminderWizardRepostLimit()) {
            gate.repostWizardReminderNotification(context, uiConfig)
        } else {
            performLimitReached(Types.TYPE_REMINDER)
        }
    }

    /**
     * Shared mutable counters, one per handled Types entry. The repost methods and
     * addRepostMetadata read them, and resetCounts zeroes them. As object fields they start at 0
     * in each process.
     */
    var notificationRepostCount = 0
    var mrNotificationRepostCount = 0
    var reminderRepostCount = 0
    /**
     * Cleared together with reminderRepostCount in resetCounts, but not read anywhere in this
     * object.
     */
    var lastReminderRepostCount = 0
    var mrReminderRepostCount = 0
    /**
     * Cleared together with mrReminderRepostCount in resetCounts.
     */
    var lastMrReminderRepostCount = 0
    var iwRepostCount = 0
    var fotaNotificationRepostCount = 0
    var fotaReminderRepostCount = 0
    var odfeOnboardingNotificationRepostCount = 0
    var odfeReminderNotificationRepostCount = 0
}
