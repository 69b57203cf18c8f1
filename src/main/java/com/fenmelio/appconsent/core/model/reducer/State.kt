package com.fenmelio.appconsent.core.model.reducer

import ac.Models
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.model.reducer.action.Action
import com.fenmelio.appconsent.core.model.reducer.action.AllowAll
import com.fenmelio.appconsent.core.model.reducer.action.DenyAll
import com.fenmelio.appconsent.core.model.reducer.action.SetConsentableStatus

/**
 * The notice in force and the user's choices, as stored on the device.
 * @param vendorList the notice configuration, null until it has been loaded
 * @param consentableStatus choice per consentable id
 * @param vendorStatus choice per vendor id
 * @param type how the choices were made, null while nothing was chosen
 * @param cmpHash hash of the configuration the consent was given for, empty while not given
 * @param givenAt time (ms) the consent was saved on the consent server, 0 while not given
 */
data class State(
    val vendorList: VendorList? = null,
    val consentableStatus: Map<Int, ConsentStatus> = emptyMap(),
    val vendorStatus: Map<Int, ConsentStatus> = emptyMap(),
    val type: Models.Consent.EnumConsentType? = null,
    val cmpHash: String = "",
    val givenAt: Long = 0L
)

/** The notice configuration served by the consent server. */
data class VendorList(val configuration: Configuration) {
    val geolocAds: List<Int>?
        get() = configuration.geolocAdsList
    val geolocMarkets: List<Int>?
        get() = configuration.geolocMarketsList
}

internal fun Configuration.Consentable.isGeolocation() =
    type == Configuration.ConsentableType.GEOLOC_ADS || type == Configuration.ConsentableType.GEOLOC_MARKET

/** The state after the action; without a loaded notice nothing can change. */
fun State.reduce(action: Action): State {
    val configuration = vendorList?.configuration ?: return this
    return when (action) {
        is AllowAll -> setAll(configuration, ConsentStatus.ALLOWED, action.vendors, Models.Consent.EnumConsentType.ACCEPT_ALL)
        is DenyAll -> setAll(configuration, ConsentStatus.DISALLOWED, action.vendors, action.type ?: Models.Consent.EnumConsentType.DENY_ALL)
        is SetConsentableStatus ->
            if (configuration.consentablesList.none { it.id == action.id }) this
            else copy(consentableStatus = consentableStatus + (action.id to action.status), type = Models.Consent.EnumConsentType.CUSTOM)
    }
}

/**
 * Floating purposes keep their own choices. Geolocation purposes and the geolocation vendors are set only when
 * geolocationVendors is not empty, and then only those vendors.
 */
private fun State.setAll(
    configuration: Configuration,
    status: ConsentStatus,
    geolocationVendors: List<Int>,
    type: Models.Consent.EnumConsentType
): State {
    val withGeolocation = geolocationVendors.isNotEmpty()
    val geolocationIds = configuration.geolocAdsList + configuration.geolocMarketsList
    val consentables = consentableStatus.toMutableMap()
    configuration.consentablesList
        .filter { !it.floating && (withGeolocation || !it.isGeolocation()) }
        .forEach { consentables[it.id] = status }
    val vendors = vendorStatus.toMutableMap()
    configuration.vendorsList
        .filter { it.id !in geolocationIds || it.id in geolocationVendors }
        .forEach { vendors[it.id] = status }
    return copy(consentableStatus = consentables, vendorStatus = vendors, type = type)
}
