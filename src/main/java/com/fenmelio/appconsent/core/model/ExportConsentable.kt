package com.fenmelio.appconsent.core.model

/** A consentable and the user's choice, as handed to the host app. */
data class ExportConsentable(
    val id: Int,
    val iabId: Int,
    val extraId: String?,
    val type: ConsentableType,
    val status: ConsentStatus
)
