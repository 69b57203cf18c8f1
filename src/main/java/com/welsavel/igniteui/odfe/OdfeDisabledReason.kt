package com.welsavel.igniteui.odfe

/**
 * Carried by OdfeState.OdfeDisabled to record why ODFE stopped; entries are matched by name, not
 * by any stored code.
 */
enum class OdfeDisabledReason {

    /**
     * Notification permission was denied
     */
    NoNotificationPermission,

    /**
     * Attempted to bring up v2 from initializer, but no notification permission granted
     */
    NoNotificationPermissionForV2Initializer,

    /**
     * Attempted to show a notification from a V2 retargeting event, but cannot
     * launch a notification right now.
     */
    CannotShowNotificationForV2Retargeting,

    /**
     * Disabled via config
     */
    Config,

    /**
     * User decided to not enable, but do periodic checking, so we verify next interval
     */
    SkippedNextInterval,

    /**
     * User decided to never enable
     */
    OptOutForever;
}
