package com.welsavel.ignite.attribution

import com.google.gson.annotations.SerializedName

class KochavaClicklessAttributionUtils {
    /**
     * Gson reads and writes each property under the JSON key in its SerializedName, so a property
     * can be renamed without changing the JSON. Every field is nullable because Gson leaves keys
     * missing from the JSON as null.
     */
    data class Params(
        @SerializedName("pid")
        val pid: String?,
        @SerializedName("campaign_id")
        val campaign_id: String?,
        @SerializedName("network_id")
        val network_id: String?,
        @SerializedName("android_id")
        val android_id: String?,
        @SerializedName("adid_sha1")
        val adid_sha1: String?,
        @SerializedName("device_id")
        val device_id: String?,
        @SerializedName("device_id_type")
        val device_id_type: String?,
        @SerializedName("android_id_md5")
        val android_id_md5: String?,
        @SerializedName("android_id_sha1")
        val android_id_sha1: String?,
        @SerializedName("mac")
        val mac: String?,
        @SerializedName("odin")
        val odin: String?,
        @SerializedName("click_id")
        val click_id: String?,
        @SerializedName("site_id")
        val site_id: String?,
        @SerializedName("id2")
        val id2: String?
    )

    data class Message(
        @SerializedName("domain")
        val domain: String?,
        @SerializedName("packageName")
        val packageName: String?,
        @SerializedName("params")
        val params: Params?
    )

    /**
     * Top-level payload: a numeric code plus a message holding the domain, the package name and
     * the parameter set.
     */
    data class Jsnodata(
        @SerializedName("code")
        val code: Int?,
        @SerializedName("message")
        val message: Message?
    )
}
