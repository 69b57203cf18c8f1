package com.welsavel.igniteui.odfe

/**
 * Carried by OdfeState.OdfeSuccess to say which path a successful run takes.
 */
enum class OdfeSuccessVariant {

    /**
     * Onboarding notification is shown
     */
    ShowOnboardingNotification,

    /**
     * Onboarding notification is shown from a v2 retargeting event.
     * This can fail if we cannot launch a notification
     */
    ShowOnboardingNotificationWithRetarget,

    /**
     * Show GMBA notification and run our dynamic delivery
     */
    ShowGmbaNotificationAndRunDynamic,

    /**
     * Just run our dynamic delivery
     */
    JustRunDynamic;
}
