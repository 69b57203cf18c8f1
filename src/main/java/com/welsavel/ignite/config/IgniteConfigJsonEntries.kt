/*
 * Gson target for the top-level configs array, which stays null when that key is absent.
 */
package com.welsavel.ignite.config

import com.google.gson.annotations.SerializedName

class IgniteConfigJsonEntries {
    @SerializedName("configs")
    var configs: List<IgniteConfigJsonEntry>? = null
}
