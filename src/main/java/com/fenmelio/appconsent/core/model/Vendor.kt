package com.fenmelio.appconsent.core.model

/** @param extraId id given by the host app to a vendor outside the IAB list, empty for IAB vendors */
data class Vendor(
    val id: Int,
    val iabId: Int,
    val extraId: String,
    val name: String,
    val policyUrl: String,
    val isLegVendor: Boolean,
    var status: ConsentStatus
) {
    val isExtraVendor: Boolean
        get() = extraId.isNotEmpty()
}
