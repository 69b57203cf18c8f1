/*
 * One inventory entry that Gson maps: a package name plus its version codes, which may be null.
 */
package com.welsavel.ignite.bl.models.application

import com.google.gson.annotations.SerializedName

data class InventoryPackageResponse(
    @SerializedName(value = "packageName")
    val packageName: String,
    @SerializedName(value = "versionCode")
    val codes: List<Int>?
)
