/*
 * Shared base for helpers that keep one server config and its version in secure storage and report
 * requests for it. Subclasses supply the storage and JSON keys. saveResponse stores a response and
 * pulls its version out; getSavedResponse and getConfigVersion read them back; extractConfigString
 * picks the config object out of a server reply. For reporting, it merges global event metadata
 * with the stored version and the device locale, and adds sessionId and deviceState to the
 * controller's default attributes.
 */
package com.welsavel.ignite.helper

import android.content.Context
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.archer.model.arrow.UEventArrow
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.reporting.Source
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.storage.IgniteStorage
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

abstract class ConfigBaseHelper(
        val context: Context,
        private val TAG: String,
        secureStorageKey: String,
        private val configStorageKey: String,
        private val configJsonKey: String, // json key for value
        private val configVersionStorageKey: String,
        private val configVersionJsonKey: String,
        private val defaultConfigVersionValue: String,
        private val metadataConfigVersionKey: String,
        private val metadataRequestedLanguageKey: String
) {

    companion object {
        /**
         * Returns a top-level value as a string, or null when the config is null or empty, the key
         * is absent, or the value is JSON null. For example, {"LocaleConfigVersion":"4"} with key
         * "LocaleConfigVersion" gives "4". Text that is not a JSON object makes parsing throw.
         */
        fun extractValueFromJsonConfig(config: String?, keyForValue: String): String? {
            var value: String? = null

            if (config?.isEmpty() == false) {
                val configJson = JsonParser.parseString(config).asJsonObject

                if (configJson.has(keyForValue)) {
                    val valueElement = configJson.get(keyForValue)
                    if (valueElement != null && !valueElement.isJsonNull) {
                        value = valueElement.asString
                    }
                } else {
                    Logger.d(" [ConfigBaseHelper] : not found value {$keyForValue} in config")
                }
            }

            return value
        }
    }

    /**
     * Opened with the subclass's secure-storage key, so the app-list and locale helpers read and
     * write under different keys.
     */
    var storage: IgniteStorage = IgniteSecureStorage(context, secureStorageKey)

    var sessionId: String? = null
    var deviceState: String? = null

    open fun buildGenericMetaData(): HashMap<String, Any?> {
        val ignite = Ignite.getDefaultController()
        val metadata = UEventArrow.buildBasicGlobalEventMetadata() as HashMap<String, Any?>
        // Reads the stored version, or the subclass default ("-1" in both subclasses) when none
        // has been saved.
        metadata[metadataConfigVersionKey] = getConfigVersion()

        // Include the requested language (device default locale)
        val requestedLanguage = ignite.getDeviceDefaultLocale()
        if (requestedLanguage != null) {
            metadata[metadataRequestedLanguageKey] = requestedLanguage
        }

        return metadata
    }

    open fun createMetadataForReporting(): Map<String, Any?>? {
        val metaData = buildGenericMetaData()
        // Returns a read-only copy of the map just built.
        return metaData.toMap()
    }

    open fun createAttributesForReporting(): Attributes {
        val ignite = Ignite.getDefaultController()
        val attributes = ignite.defaultAttributes
        attributes.putString("sessionId", sessionId)
        // DeviceState is added only when deviceState has been set.
        deviceState?.let { attributes.putString("DeviceState", it) }
        return attributes
    }

    abstract fun reportConfigRequestedEvent(source: Source?)


    // load config version from config / null
    open fun extractConfigVersionFromConfig(response: String?): String? =
            extractValueFromJsonConfig(response, configVersionJsonKey)

    open fun getConfigVersion(): String {
        return storage.getString(configVersionStorageKey, defaultConfigVersionValue)
    }

    open fun extractConfigString(response: String?): String? {
        val responseJson = JsonParser.parseString(response).asJsonObject
        val resultCode = if (responseJson.has("ResultCode")) responseJson.getAsJsonPrimitive("ResultCode") else null

        // Any reply without ResultCode 100 yields null. For example,
        // {"ResultCode":100,"LocaleConfig":{"k":"v"}} yields {"k":"v"} as text, while a missing or
        // empty config object also yields null.
        if (resultCode == null || resultCode.asInt != 100) {
            Logger.d("$TAG extractConfigString. resultCode is invalid. Expecting:100, received: $resultCode")
            return null
        }

        val returnConfig = if (responseJson.has(configJsonKey)) responseJson.getAsJsonObject(configJsonKey) else null
        var configValue: String? = null;
        if (returnConfig != null && !returnConfig.entrySet().isEmpty()) {
            configValue = returnConfig.toString()
        }
        return configValue
    }

    open fun getSavedResponse(): String {
        val response = storage.getString(configStorageKey, "")
        Logger.d("${TAG}getSavedResponse. isEmpty = ${response.isEmpty()}")
        return response
    }

    open fun saveConfigVersion(configVersion: String) {
        storage.set(configVersionStorageKey, configVersion)
    }

    /**
     * The raw response is stored first. A version read from its top level then replaces the stored
     * version only when it is present and non-empty; a JSON syntax error is logged and the old
     * version stays.
     */
    open fun saveResponse(response: String) {
        Logger.d("${TAG}saveResponse. isEmpty = ${response.isEmpty()}")
        storage.set(configStorageKey, response)

        var configVersion: String? = null
        try {
            configVersion = extractConfigVersionFromConfig(response)
        } catch (e: JsonSyntaxException) {
            Logger.d("${TAG}saveResponse. extracting config version from response failed", e)
        }

        if (configVersion != null && configVersion.isNotEmpty()) {
            saveConfigVersion(configVersion)
        }
    }
}
