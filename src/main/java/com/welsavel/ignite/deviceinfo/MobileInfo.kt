package com.welsavel.ignite.deviceinfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One SIM as the backend sees it. Fields without @Expose (the subscriber id and the phone number)
 * are personal data: a Gson built with excludeFieldsWithoutExposeAnnotation() leaves them out.
 */
data class MobileInfo(
    /** Bits: 1 SIM ready, 2 default voice SIM, 4 default SMS SIM, 8 default data SIM. */
    @Expose @SerializedName("features") val features: Int = 0,
    @Expose @SerializedName("slotIndex") val slotIndex: Int = -1,
    @SerializedName("imsi") val imsi: String? = null,
    @SerializedName("mdn") val mdn: String? = null,
    @Expose @SerializedName("gid1") val gid1: String? = null,
    @Expose @SerializedName("simOperator") val simOperator: String? = null,
    @Expose @SerializedName("simCountryCode") val simCountryCode: String? = null,
    @Expose @SerializedName("simOperatorName") val simOperatorName: String? = null,
    @Expose @SerializedName("networkOperator") val networkOperator: String? = null,
    @Expose @SerializedName("networkCountryCode") val networkCountryCode: String? = null,
    @Expose @SerializedName("networkOperatorName") val networkOperatorName: String? = null,
    @Expose @SerializedName("carrierName") val carrierName: String? = null,
) {
    companion object {
        const val FEATURE_SIM_READY = 1
        const val FEATURE_DEFAULT_VOICE = 2
        const val FEATURE_DEFAULT_SMS = 4
        const val FEATURE_DEFAULT_DATA = 8
    }
}
