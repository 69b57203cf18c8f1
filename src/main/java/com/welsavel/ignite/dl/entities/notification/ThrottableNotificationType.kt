package com.welsavel.ignite.dl.entities.notification

/**
 * Kinds of notification for the throttle: ADMIN notifications (downloads, installs, privacy) are
 * never held back by the limit; DISCOVERY (app suggestions, wizards) and PUSH notifications are,
 * as the configuration's notificationThrottle*Limited settings say.
 */
enum class ThrottableNotificationType {
    ADMIN,
    DISCOVERY,
    PUSH
}
