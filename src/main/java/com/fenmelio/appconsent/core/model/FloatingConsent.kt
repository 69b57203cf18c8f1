/*
 * Serializable record of one consent, carrying its identifiers, version, given-at time and status.
 */
package com.fenmelio.appconsent.core.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input that omits any of these fields.
 */
@Serializable
public data class FloatingConsent(
    public val id: String? = null,
    public val externalIds: Map<String, String>? = null,
    public val version: Int? = null,
    public val uuid: String? = null,
    public val givenAt: String? = null,
    public val status: ConsentStatus? = null,
)
