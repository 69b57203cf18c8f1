package com.fenmelio.appconsent.core.model

/** The notice shown to the user: the purposes with their current choices, and every vendor. */
data class Notice(
    val consentables: List<Consentable>,
    val vendors: List<Vendor>,
    val theme: RemoteTheme
)
