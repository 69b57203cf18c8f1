package com.welsavel.ignite.packagemanagement.devicespec

import android.content.Context
import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * What the backend needs to pick the right APK splits for this device: CPU ABIs, screen density,
 * SDK level and languages.
 */
data class DeviceSpec(
    @SerializedName("supportedAbis") val supportedAbis: List<String>,
    @SerializedName("supportedLocales") val supportedLocales: List<String>,
    @SerializedName("screenDensity") val screenDensity: Int,
    @SerializedName("sdkVersion") val sdkVersion: Int,
) {
    companion object {
        @JvmStatic
        fun fromDevice(context: Context): DeviceSpec {
            val configuration = context.resources.configuration
            val locales = (0 until configuration.locales.size()).map { configuration.locales[it].toLanguageTag() }
            return DeviceSpec(
                supportedAbis = Build.SUPPORTED_ABIS.toList(),
                supportedLocales = locales,
                screenDensity = context.resources.displayMetrics.densityDpi,
                sdkVersion = Build.VERSION.SDK_INT,
            )
        }
    }
}
