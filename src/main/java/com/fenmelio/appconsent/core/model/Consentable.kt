package com.fenmelio.appconsent.core.model

/**
 * A purpose (or feature) of the notice with the user's choice.
 * @param name localized names, language code to text
 * @param vendors the vendors asking for it, by consent and by legitimate interest (isLegVendor)
 */
data class Consentable(
    val id: Int,
    val iabId: Int,
    val extraId: String?,
    val name: Map<String, String>,
    val description: Map<String, String>,
    val type: ConsentableType,
    var status: ConsentStatus,
    val vendors: List<Vendor>,
    val isFloating: Boolean = false
) {
    val isGeolocation: Boolean
        get() = type == ConsentableType.GEOLOC_ADS || type == ConsentableType.GEOLOC_MARKET
}
