/*
 * One configs element that pairs a version and an mccmnc with its config; version stays 0 when
 * absent.
 */
package com.welsavel.ignite.config

import com.google.gson.annotations.SerializedName

class IgniteConfigJsonEntry {
    @SerializedName("version")
    var version: Long = 0

    @SerializedName("mccmnc")
    var mccmnc: String? = null

    @SerializedName("config")
    var config: IgniteConfigJsonData? = null
}
