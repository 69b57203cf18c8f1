package com.fenmelio.appconsent.core.model.reducer.action

import ac.Models

/** A change of the user's choices, applied to a State by State.reduce. */
sealed class Action

/**
 * Allows every purpose and vendor. Geolocation purposes and vendors are only allowed when their vendor ids are given.
 */
data class AllowAll(val vendors: List<Int> = emptyList()) : Action()

/**
 * Refuses every purpose and vendor; geolocation ones only when their vendor ids are given.
 * @param type how the user refused, DENY_ALL when null
 */
data class DenyAll(
    val vendors: List<Int> = emptyList(),
    val type: Models.Consent.EnumConsentType? = null
) : Action()

/** Sets one consentable, by id; an unknown id changes nothing. */
data class SetConsentableStatus(
    val id: Int,
    val status: com.fenmelio.appconsent.core.model.ConsentStatus
) : Action()
