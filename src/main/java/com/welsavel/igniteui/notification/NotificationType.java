package com.welsavel.igniteui.notification;

/**
 * Kinds of notification; allTypes builds a new array in declaration order on every call.
 */
public enum NotificationType {
    NONE,
    DEFAULT,
    HEADS_UP,
    CCPA_DISCLOSURE,
    LOW_PRIORITY;

    NotificationType() {
    }

    public static NotificationType[] allTypes() {
        return new NotificationType[]{
                NONE, DEFAULT, HEADS_UP, CCPA_DISCLOSURE, LOW_PRIORITY
        };
    }
}
