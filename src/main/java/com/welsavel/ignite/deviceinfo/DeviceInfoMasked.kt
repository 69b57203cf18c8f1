package com.welsavel.ignite.deviceinfo

import java.security.MessageDigest

/**
 * A DeviceInfo that gives out identifiers only in masked form, as its options ask: a masked
 * identifier is the hex SHA-256 of salt + value, so it stays the same for the same device without
 * revealing the value.
 */
class DeviceInfoMasked(
    private val deviceInfo: DeviceInfo,
    val deviceInfoMaskingOptions: DeviceInfoMaskingOptions,
    private val salt: String?,
) : DeviceInfo by deviceInfo {

    override fun getIMEI(): String? {
        val imei = deviceInfo.imei
        return if (deviceInfoMaskingOptions.maskIMEI()) mask(imei) else imei
    }

    /** Kotlin callers read the (possibly masked) IMEI as IMEI. */
    @get:JvmName("getMaskedIMEI")
    val IMEI: String?
        get() = getIMEI()

    private fun mask(value: String?): String? {
        if (value.isNullOrEmpty()) return value
        val digest = MessageDigest.getInstance("SHA-256").digest(((salt ?: "") + value).toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
