package com.welsavel.ignite.config

import android.content.Context
import android.content.res.Resources
import com.welsavel.ignite.logger.Logger
import kotlin.reflect.KParameter
import kotlin.reflect.full.primaryConstructor

/**
 * Reads the built-in engine configuration from the app's resources. Each field of
 * [IgniteConfigJsonData] may have a resource named "ignite_config_" + the field name, of the type
 * the field needs: bool for Boolean, integer for Int and Long (a Long may also be a string),
 * string for String (the String fields that hold JSON arrays, such as jwsList, too).
 * A field without a resource, or with an empty string, stays null, so IgniteConfig's default
 * applies to it.
 */
object IgniteConfigImplAndroidResources {

    const val RESOURCE_PREFIX = "ignite_config_"

    @JvmStatic
    fun extractConfigResourceData(context: Context): IgniteConfigJsonData {
        val resources = context.resources
        val constructor = IgniteConfigJsonData::class.primaryConstructor!!
        val args = mutableMapOf<KParameter, Any?>()
        for (param in constructor.parameters) {
            val value = readValue(resources, context.packageName, param) ?: continue
            args[param] = value
        }
        Logger.d("[IgniteConfigImplAndroidResources] ${args.size} config values from resources")
        // The list fields are parsed from their String sources here, as a merge does for JSON.
        return constructor.callBy(args).also { IgniteConfigUtils.fillMissingFields(it, it) }
    }

    private fun readValue(resources: Resources, packageName: String, param: KParameter): Any? {
        val name = RESOURCE_PREFIX + param.name
        fun id(type: String) = resources.getIdentifier(name, type, packageName)
        return when (param.type.classifier) {
            Boolean::class -> id("bool").takeIf { it != 0 }?.let { resources.getBoolean(it) }
            Int::class -> id("integer").takeIf { it != 0 }?.let { resources.getInteger(it) }
            Long::class -> id("integer").takeIf { it != 0 }?.let { resources.getInteger(it).toLong() }
                ?: id("string").takeIf { it != 0 }?.let { resources.getString(it).trim().toLongOrNull() }
            String::class -> id("string").takeIf { it != 0 }?.let { resources.getString(it) }?.takeIf { it.isNotEmpty() }
            else -> null
        }
    }
}
