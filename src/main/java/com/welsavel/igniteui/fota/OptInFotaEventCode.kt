/*
 * Pairs each opt-in FOTA outcome with a numeric code and a name for reporting. Changing a code
 * changes what is reported for that outcome.
 */
package com.welsavel.igniteui.fota

/**
 * Event codes and event names reported for the Opt-In FOTA flow.
 * */
enum class OptInFotaEventCode(
    val eventCode: Int,
    val eventName: String,
) {
    /**
     * Lookups must use eventCode, not ordinal, because the codes jump from 1558 to 1564.
     */
    OPT_IN_FOTA_STARTED(1550, "OptInFotaProcessStarted"),
    OPT_IN_FOTA_ENABLED(1551, "OptInFotaEnabled"),
    OPT_IN_FOTA_NOT_MAJOR_UPDATE(1552, "OptInFotaNotMajorUpdate"),
    OPT_IN_FOTA_USER_SKIPPED(1553, "OptInFotaUserSkipped"),
    OPT_IN_FOTA_NO_NOTIFICATION_PERMISSION(1554, "OptInFotaNoNotificationPermission"),
    OPT_IN_FOTA_PREVENTION_WINDOW(1555, "OptInFotaWithInPreventionWindow"),
    OPT_IN_FOTA_ONBOARDING(1556, "OptInFotaOnboarding"),
    OPT_IN_FOTA_OPTED_IN(1557, "OptInFotaOptedIn"),
    OPT_IN_FOTA_DISABLED(1558, "OptInFotaDisabled"),
    OPT_IN_FOTA_OPTED_OUT_FOREVER(1564, "OptInFotaUserOptedOutForever"),
}
