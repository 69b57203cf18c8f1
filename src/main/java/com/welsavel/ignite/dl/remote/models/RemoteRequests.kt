/*
 * Request and answer bodies for the authentication, policy decision, inventory and APK fetch
 * calls, turned into JSON by Gson.
 */
package com.welsavel.ignite.dl.remote.models

/**
 * Bodies of the service-layer backend calls (Gson leaves null fields out).
 */
data class AuthenticationRequest(
    val clientId: String,
    val clientSecret: String,
    val callerPackage: String,
)

data class AuthenticationResponse(
    val token: String?,
    val expiresIn: Long = 0,
)

data class PolicyDecisionRequest(
    val token: String,
    val action: String?,
    val callerPackage: String,
    val propertyList: String,
    val packageName: String? = null,
)

data class InventoryRequest(
    val token: String,
    val callerPackage: String,
)

/**
 * fetchApplication sets exactly one of applicationId or packageName. The other stays null and is
 * left out of the body.
 */
data class ApkFetchRequest(
    val token: String,
    val applicationId: Int? = null,
    val packageName: String? = null,
)
