/*
 * Pairs each app consent event with a fixed numeric code and the name reported for it. Codes run
 * without gaps from 13000 to 13013, and no two entries share a code or a name.
 */
package com.welsavel.igniteui.reporting.sfbx

/**
 * App consent event codes, each pairing a numeric event code with the event name that is reported.
 */
enum class AppConsentEventCodes(val eventCode: Int, val eventName: String) {
    
    // CMP
    CMP_STORE_INFO_POSITIVE(13000, "CmpStoreInfoPositive"),
    CMP_STORE_INFO_NEGATIVE(13001, "CmpStoreInfoNegative"),
    /**
     * In the CMP block each positive entry has an even code and its negative twin the next odd
     * one, as with 13002 and 13003.
     */
    CMP_USE_GEOLOCATION_POSITIVE(13002, "CmpUseGeolocationPositive"),
    CMP_USE_GEOLOCATION_NEGATIVE(13003, "CmpUseGeolocationNegative"),
    CMP_SCAN_FOR_ID_POSITIVE(13004, "CmpScanForIdPositive"),
    CMP_SCAN_FOR_ID_NEGATIVE(13005, "CmpScanForIdNegative"),
    CMP_PERSONALIZED_CONTENT_POSITIVE(13006, "CmpPersonalizedContentPositive"),
    CMP_PERSONALIZED_CONTENT_NEGATIVE(13007, "CmpPersonalizedContentNegative"),
    CMP_PERFORMANCE_MEASUREMENT_POSITIVE(13008, "CmpPerformanceMeasurementPositive"),
    CMP_PERFORMANCE_MEASUREMENT_NEGATIVE(13009, "CmpPerformanceMeasurementNegative"),
    
    // Wizard demographics
    WIZARD_DEMOGRAPHICS_AGE_SELECTED(13010, "WizardDemographicsAgeSelected"),
    WIZARD_DEMOGRAPHICS_GENDER_SELECTED(13011, "WizardDemographicsGenderSelected"),
    WIZARD_DEMOGRAPHICS_IGNORE(13012, "WizardDemographicsIgnore"),
    WIZARD_DEMOGRAPHICS_NEXT(13013, "WizardDemographicsNext");
}
