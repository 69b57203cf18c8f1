package com.welsavel.igniteui.odfe

/**
 * Each entry pairs a numeric code with a name. The codes do not follow declaration order, so map
 * from code by eventCode, never by ordinal.
 */
enum class OdfeEventCode(val eventCode: Int, val eventName: String) {

    /**
     * ODFE interval was satisfied
     */
    ODFE_INTERVAL_SATISFIED(1570, "OdfeIntervalSatisfied"),

    /**
     * ODFE enabled
     */
    ODFE_ENABLED(1571, "OdfeEnabled"),

    /**
     * ODFE skipped
     */
    ODFE_SKIPPED(1572, "OdfeSkipped"),

    /**
     * ODFE was ineligible
     */
    ODFE_INELIGIBLE(1573, "OdfeIneligible"),

    /**
     * Subscribed by auto enrollment
     */
    ODFE_SUBSCRIBED_BY_AUTO_ENROLLMENT(1575, "OdfeSubscribedByAutoEnrollment"),

    /**
     * ODFE delivered
     */
    ODFE_DELIVERED(1576, "OdfeDelivered"),

    /**
     * Sent on v2 when the user opted out forever
     */
    ODFE_V2_OPTED_OUT_FOREVER(1564, "OdfeV2UserOptedOutForever"),

    /**
     * Sent on v2 when ineligible
     */
    ODFE_V2_INELIGIBLE(1574, "OdfeV2Ineligible"),

    /**
     * Sent on v2 when delivered
     */
    ODDFE_V2_DELIVERED(1577, "OdfeV2Delivered"),

    /**
     * Sent on V2 when retargeting interval satisfied
     */
    ODFE_RETARGETING_SATISTFIED(1579, "OdfeRetargetingSatisfied"),

    /**
     * Sent when ODFE is disabled
     */
    ODFE_DISABLED(1580, "OdfeDisabled");
}
