/*
 * Turns the reducer State and the notice Configuration into the models the library exposes, and
 * converts the user's choices to and from the Consent protobuf. Choices are looked up by
 * consentable and vendor id in the State's status maps, and an id without a choice reads as
 * UNDEFINED.
 */
package com.fenmelio.appconsent.core.util

import ac.Models
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.ExportConsentable
import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.VendorList

/** The consentables of the loaded notice with the user's choices (UNDEFINED where none); empty without a notice. */
val State?.consentables: List<Consentable>
    get() {
        val state = this ?: return emptyList()
        val configuration = state.vendorList?.configuration ?: return emptyList()
        // Vendors that take this consentable under consent come first, then those under legitimate
        // interest, and a vendor listed in both appears twice. For example, vendor 7 with
        // consentables [2] and legitimate-interest consentables [2] gives consentable 2 the
        // entries (7, false) and (7, true).
        return configuration.consentablesList.map { c ->
            val vendors = configuration.vendorsList.filter { c.id in it.consentablesList }.map { state.vendor(it, false) } +
                configuration.vendorsList.filter { c.id in it.legIntConsentablesList }.map { state.vendor(it, true) }
            // The type is matched by enum name, so a configuration type that ConsentableType lacks
            // makes valueOf throw IllegalArgumentException.
            Consentable(
                id = c.id,
                iabId = c.iabId,
                extraId = c.extraId.ifEmpty { null },
                name = c.nameMap,
                description = c.descriptionMap,
                type = ConsentableType.valueOf(c.type.name),
                status = state.consentableStatus[c.id] ?: ConsentStatus.UNDEFINED,
                vendors = vendors,
                isFloating = c.floating
            )
        }
    }

/** Every vendor of the loaded notice with the user's choice. */
val State?.vendors: List<Vendor>
    get() = this?.vendorList?.configuration?.vendorsList?.map { vendor(it, false) } ?: emptyList()

/**
 * Each vendor gets its stored choice or UNDEFINED. The vendors list above passes false for
 * legitimate interest on every vendor.
 */
private fun State.vendor(v: Configuration.Vendor, legitimateInterest: Boolean) =
    Vendor(v.id, v.iabId, v.extraId, v.name, v.policyUrl, legitimateInterest, vendorStatus[v.id] ?: ConsentStatus.UNDEFINED)

/** Whether the notice has geolocation purposes and the user has chosen for all of them. */
fun State.geolocationSet(): Boolean =
    consentables.filter { it.isGeolocation }.let { geolocation -> geolocation.isNotEmpty() && geolocation.none { it.status == ConsentStatus.UNDEFINED } }

/**
 * If textsList repeats a key, associate keeps the values of the last entry.
 */
fun Configuration.toRemoteTheme(): RemoteTheme =
    RemoteTheme(texts = textsList.associate { it.key to it.valuesMap }, colors = colorsMap)

/**
 * Keeps only the id, iab id, extra id, type and status, and drops names, descriptions, vendors and
 * the floating flag.
 */
fun Consentable.toExportConsentable() = ExportConsentable(id, iabId, extraId, type, status)

/** The user's choices as stored and sent to the consent server. */
fun State.toConsent(externalIds: Map<String, String>): Models.Consent =
    Models.Consent.newBuilder()
        .setType(type ?: Models.Consent.EnumConsentType.UNKNOWN)
        .setCmpHash(cmpHash)
        .setGivenAt(givenAt)
        .putAllConsentables(consentableStatus.mapValues { Models.Consent.Status.valueOf(it.value.name) })
        .putAllVendors(vendorStatus.mapValues { Models.Consent.Status.valueOf(it.value.name) })
        .putAllExternalIds(externalIds)
        .build()

/**
 * Reverses toConsent. Statuses are mapped by enum name, so each name must exist in both enums or
 * valueOf throws, and the UNKNOWN type becomes null, just as toConsent turns null into UNKNOWN.
 */
fun Models.Consent.toState(vendorList: VendorList?): State =
    State(
        vendorList = vendorList,
        consentableStatus = consentablesMap.mapValues { ConsentStatus.valueOf(it.value.name) },
        vendorStatus = vendorsMap.mapValues { ConsentStatus.valueOf(it.value.name) },
        type = type.takeIf { it != Models.Consent.EnumConsentType.UNKNOWN },
        cmpHash = cmpHash,
        givenAt = givenAt
    )
