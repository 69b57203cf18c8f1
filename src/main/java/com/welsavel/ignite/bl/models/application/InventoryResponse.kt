/*
 * Gson model of the inventory payload, whose "inventory" array fills packages.
 */
package com.welsavel.ignite.bl.models.application

import com.google.gson.annotations.SerializedName

data class InventoryResponse(
    @SerializedName(value = "inventory")
    val packages: List<InventoryPackageResponse>
)
