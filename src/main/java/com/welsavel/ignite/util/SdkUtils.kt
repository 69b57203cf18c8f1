package com.welsavel.ignite.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welsavel.ignite.Ignite
import java.util.Locale

/**
 * Helpers for the build that runs the engine as the Ignite SDK inside a partner app.
 */
class SdkUtils {
    companion object {
        /** Whether the engine runs as the SDK (config isSdkMode); defaultValue before the engine is up. */
        fun isIgniteSdk(defaultValue: Boolean): Boolean =
            if (Ignite.isInitialized()) Ignite.getDefaultController().igniteConfig.isSdkMode() else defaultValue

        /**
         * The SDK backend names request fields in lowerCamelCase: the top-level keys of the
         * request JSON are renamed ("DeviceModel" to "deviceModel", "IMEI" to "imei"). Text that
         * is not a JSON object is returned unchanged.
         */
        fun mapFields(query: String): String {
            val json = try {
                JsonParser.parseString(query)
            } catch (e: Exception) {
                return query
            }
            if (!json.isJsonObject) {
                return query
            }
            val mapped = JsonObject()
            for ((key, value) in json.asJsonObject.entrySet()) {
                mapped.add(toLowerCamelCase(key), value)
            }
            return mapped.toString()
        }

        internal fun toLowerCamelCase(key: String): String {
            val upperRun = key.takeWhile { it.isUpperCase() }.length
            return when {
                upperRun == 0 -> key
                upperRun == key.length -> key.lowercase(Locale.ROOT)
                upperRun == 1 -> key.substring(0, 1).lowercase(Locale.ROOT) + key.substring(1)
                // "MCCMNCCode" -> "mccmncCode": the last capital starts the next word
                else -> key.substring(0, upperRun - 1).lowercase(Locale.ROOT) + key.substring(upperRun - 1)
            }
        }
    }
}
