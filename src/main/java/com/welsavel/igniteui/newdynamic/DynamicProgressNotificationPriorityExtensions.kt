/*
 * Turns UI configuration into a progress notification priority, and that priority into a
 * notification type. When progress notifications are off the result is NONE. Otherwise the
 * configured string is parsed, and a null, unknown or malformed value also becomes NONE.
 */
package com.welsavel.igniteui.newdynamic

import com.welsavel.ignite.dynamic.DynamicProgressNotificationPriority
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.notification.NotificationType

private val LOG_TAG = "[${DynamicProgressNotificationPriority::class.java.simpleName}]"

fun UiConfig.getDynamicProgressNotificationPriorityFromUiConfig(): DynamicProgressNotificationPriority {
    return if (!showProgressNotifications()) {
        Logger.d("show progress notifications disabled returning NONE")
        DynamicProgressNotificationPriority.NONE
    } else {
        val notificationPriority = progressNotificationPriority().toDynamicProgressNotificationPriority()
        Logger.d("show progress notifications disabled returning $notificationPriority")
        notificationPriority
    }
}

/**
 * Parsing trims whitespace and ignores case. For example, " low " becomes LOW, while an unknown
 * name makes valueOf throw, which is caught to give NONE.
 */
fun String?.toDynamicProgressNotificationPriority(): DynamicProgressNotificationPriority {
    val dynamicProgressNotificationPriority = try {
        // allow lowercase or any mixed cased string e.g. none, NoNe, NONE valueOf works with uppercase
        this?.trim()?.uppercase()
            ?.let { DynamicProgressNotificationPriority.valueOf(it) }
            ?: DynamicProgressNotificationPriority.NONE
    } catch (ex: IllegalArgumentException) {
        // progress notification priority does not exist as is
        DynamicProgressNotificationPriority.NONE
    }
    Logger.d(
        "$LOG_TAG toDynamicProgressPriority: returning priority: " +
                "$dynamicProgressNotificationPriority for value: $this"
    )

    return dynamicProgressNotificationPriority
}

/**
 * The when expression has no else branch, so a new priority constant must be mapped here before
 * this compiles.
 */
fun DynamicProgressNotificationPriority.toNotificationType() = when (this) {
    DynamicProgressNotificationPriority.NONE -> NotificationType.NONE
    DynamicProgressNotificationPriority.STANDARD -> NotificationType.DEFAULT
    DynamicProgressNotificationPriority.LOW -> NotificationType.LOW_PRIORITY
}
