package com.welsavel.ignite.bl.models.application

import com.google.gson.annotations.SerializedName

/**
 * This is essentially a DTO. Its sole purpose is to contain data transmitted from the server that we need.
 */
data class ApplicationSummary(
    @SerializedName(value = "ApplicationId")
    val applicationId: Int,
    @SerializedName(value = "ID")
    val id: Int,
    @SerializedName(value = "APKPackageName")
    val packageName: String,
    @SerializedName(value = "ApplicationName")
    val applicationName: String,
    @SerializedName(value = "ApplicationShortDescription")
    val applicationShortDescription: String? = null,
    @SerializedName(value = "IconUrl")
    val iconUrl: String? = null,
    @SerializedName(value = "IsAppInstalled")
    val isAppInstalled: Boolean? = null
)
