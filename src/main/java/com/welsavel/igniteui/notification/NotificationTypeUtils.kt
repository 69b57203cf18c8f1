/*
 * Chooses the NotificationType for an ApplicationTaskInfo by testing rules in order and taking the
 * first that holds. When no earlier rule applies and a progress priority string is present, that
 * string is converted through the newdynamic extension functions.
 */
package com.welsavel.igniteui.notification

import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.igniteui.newdynamic.toDynamicProgressNotificationPriority
import com.welsavel.igniteui.newdynamic.toNotificationType

object NotificationTypeUtils {
    private val TAG = "[${NotificationTypeUtils::class.java.simpleName}]"

    @JvmStatic
    fun getNotificationType(info: ApplicationTaskInfo): NotificationType {
        // Order decides ties: a true STI task with default notifications off still gets NONE, and
        // an unsuppressed true STI gets HEADS_UP even when its attributes say LOW_PRIORITY.
        return when {
            !info.showDefaultNotifications -> NotificationType.NONE
            info.isTrueSTI && !info.suppressHeadsUpNotification -> NotificationType.HEADS_UP
            info.attributes.notificationType == NotificationType.LOW_PRIORITY.name -> NotificationType.LOW_PRIORITY
            // Null or empty priority gives DEFAULT, so the else branch only sees a non-empty
            // string.
            info.attributes.progressNotificationPriority.isNullOrEmpty() -> NotificationType.DEFAULT
            else -> return getPriorityNotificationType(info)
        }
    }

    private fun getPriorityNotificationType(info: ApplicationTaskInfo): NotificationType {
        return info.attributes.progressNotificationPriority.toDynamicProgressNotificationPriority()
            .toNotificationType()
    }

}
