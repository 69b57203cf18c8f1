/*
 * Pairs each notification type string with an integer list type and offers lookup from list type
 * back to the constant or its string. Unknown list types fall back to TYPE_OOBE, whose string is
 * empty.
 */
package com.welsavel.igniteui.notification

enum class Types(val notificationType: String, val listType: Int) {
    TYPE_OOBE("", 0),
    TYPE_NOTIFICATION("WizardNotification", 700118),
    TYPE_REMINDER("WizardReminderNotification", 700102),

    TYPE_MR_NOTIFICATION("MRWizardNotification", 800118),
    TYPE_MR_REMINDER("MRWizardReminderNotification", 800102),
    TYPE_FOTA_NOTIFICATION(
        "OptInFotaNotification",
        800121
    ),
    /**
     * Shares the empty string with TYPE_OOBE, so notificationType alone cannot tell these two
     * apart.
     */
    TYPE_FOTA_FULL_SCREEN(
        "",
        800123
    ),
    TYPE_FOTA_REMINDER("OptInFotaReminder", 800122),

    TYPE_INTERVAL("IntervalWizardNotification", 700119),
    /**
     * Same string as TYPE_ODFE_GMBA; only listType (800201 versus 800404) distinguishes them.
     */
    TYPE_ODFE("odfeGMBA", 800201),
    TYPE_ODFE_ONBOARDING("odfeNotification", 800401),
    TYPE_ODFE_REMINDER("odfeReminder", 800403),
    TYPE_ODFE_GMBA("odfeGMBA", 800404);


    companion object {
        @JvmStatic
        fun getNotificationTypeFromListType(listType: Int): String {
            return getTypeFromListType(listType).notificationType
        }

        @JvmStatic
        fun getTypeFromListType(listType: Int): Types {
            // Linear scan in declaration order returning the first match; the list types are all
            // distinct, so at most one constant matches.
            for (type in values()) {
                if (type.listType == listType)
                    return type
            }
            // For example, 12345 matches nothing, so getNotificationTypeFromListType returns "".
            return TYPE_OOBE // Default value
        }
    }
}
