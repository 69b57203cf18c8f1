package com.welsavel.ignite.bl.models.application

import com.google.gson.annotations.SerializedName

/**
 * This is essentially a DTO. Its sole purpose is to contain property data transmitted from the server that we need.
 */

data class PropertyDetails(
    @SerializedName(value = "PropertyName")
    val propertyName: String,
    @SerializedName(value = "PropertyValue")
    val propertyValue: String,
    @SerializedName(value = "RefreshTime")
    val expiration: Long
)
