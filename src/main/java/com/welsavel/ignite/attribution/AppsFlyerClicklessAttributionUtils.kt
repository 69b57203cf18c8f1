/*
 * Declares Gson-mapped data classes for a nested JSON payload: a top-level object holds a numeric
 * code and a message, the message holds a domain, a package name and a params object, and params
 * holds attribution fields. Every property is nullable, so a key missing from the JSON leaves that
 * property null rather than failing. Each @SerializedName pins the JSON key, so renaming a Kotlin
 * property does not change which key it reads or writes.
 */
package com.welsavel.ignite.attribution

import com.google.gson.annotations.SerializedName

/**
 * Serves only as a namespace; the nested classes are not inner, so they can be built or parsed
 * without an instance of this class.
 */
class AppsFlyerClicklessAttributionUtils {
    /**
     * Root type to hand to Gson when parsing the whole response; message is read into the Message
     * class below, and its params are read into Params.
     */
    data class Jsnodata(
        @SerializedName("code") val code: Int?,
        @SerializedName("message") val message: Message?
    )

    /**
     * Holds the domain and package name as plain strings alongside the params object.
     */
    data class Message(
        @SerializedName("domain") val domain: String?,
        @SerializedName("packageName") val packageName: String?,
        @SerializedName("params") val params: Params?,
    )

    /**
     * Each field is a String except af_cost_value, which is a Float, so a non-numeric value under
     * that key makes parsing fail instead of being kept as text.
     */
    data class Params(
        @SerializedName("pid") val pid: String?,
        @SerializedName("af_media_source") val af_media_source: String?,
        @SerializedName("af_request_id") val af_request_id: String?,
        @SerializedName("af_engagement_type") val af_engagement_type: String?,
        @SerializedName("af_ip") val af_ip: String?,
        @SerializedName("c") val c: String?,
        @SerializedName("af_c_id") val af_c_id: String?,
        @SerializedName("af_campaign") val af_campaign: String?,
        @SerializedName("af_campaign_id") val af_campaign_id: String?,
        @SerializedName("af_adset") val af_adset: String?,
        @SerializedName("af_adset_id") val af_adset_id: String?,
        @SerializedName("af_ad") val af_ad: String?,
        @SerializedName("af_ad_id") val af_ad_id: String?,
        @SerializedName("af_ad_tran_id") val af_ad_tran_id: String?,
        @SerializedName("af_prt") val af_prt: String?,
        @SerializedName("af_agency") val af_agency: String?,
        @SerializedName("network_transaction_id") val network_transaction_id: String?,
        @SerializedName("af_lookback_window") val af_lookback_window: String?,
        @SerializedName("af_ad_type") val af_ad_type: String?,
        @SerializedName("af_channel") val af_channel: String?,
        @SerializedName("af_cost_model") val af_cost_model: String?,
        @SerializedName("af_cost_value") val af_cost_value: Float?,
        @SerializedName("af_cost_currency") val af_cost_currency: String?,
        @SerializedName("af_model") val af_model: String?,
        @SerializedName("af_os") val af_os: String?,
        @SerializedName("af_os_version") val af_os_version: String?,
        @SerializedName("af_siteid") val af_siteid: String?,
        @SerializedName("af_sub_siteid") val af_sub_siteid: String?,
        @SerializedName("af_user_agent") val af_user_agent: String?,
        @SerializedName("advertising_id") val advertising_id: String?,
        @SerializedName("af_device_id_type") val af_device_id_type: String?,
        @SerializedName("af_device_id_value") val af_device_id_value: String?,
        @SerializedName("af_device_id_encoding") val af_device_id_encoding: String?,
        @SerializedName("clickid") val clickid: String?,
        @SerializedName("af_partner_engagement_id") val af_partner_engagement_id: String?,
        @SerializedName("android_id") val android_id: String?,
        @SerializedName("trackingUrl") val trackingUrl: String?,
        @SerializedName("gp_referrer") val gp_referrer: String?,
        @SerializedName("af_custom1") val af_custom1: String?,
        @SerializedName("af_custom2") val af_custom2: String?,
        @SerializedName("af_custom3") val af_custom3: String?,
        @SerializedName("af_custom4") val af_custom4: String?,
        @SerializedName("af_custom5") val af_custom5: String?,
        @SerializedName("id2") val id2: String?
    )
}
