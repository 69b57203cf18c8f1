package com.welsavel.ignite.config

import android.text.TextUtils
import com.welsavel.ignite.logger.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor

object IgniteConfigUtils {
    @JvmStatic
    fun checkIfMccMncExistInConfig(jsonString: String?, mccmnc: String?): Boolean {
        val gson = Gson()

        // Parse the JSON string into config entries
        val doc = gson.fromJson(jsonString, IgniteConfigJsonEntries::class.java)
        val configs = doc?.configs

        // A null or empty configs list returns false without looking at any entry.
        if (configs != null && configs.isNotEmpty()) {
            try {
                for (it in configs) {
                    // Kotlin's nullable equals counts two nulls as equal, so an entry with no
                    // mccmnc matches a null mccmnc.
                    if (it.mccmnc.equals(mccmnc)) {
                        return true
                    }

                    /* if this device's SIM has no mccmnc assigned, accept the config entry with mccmnc=000000 */
                    if (mccmnc != null && it.mccmnc.equals("000000")) {
                        // An empty mccmnc or a single backslash matches the 000000 entry; a null
                        // mccmnc never reaches this check.
                        if (mccmnc.equals("\\") || mccmnc.length == 0) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.d("[IgniteConfigUtils] " + e.message)
            }
        }

        return false
    }

    /**
     * Extracts the config of the selected mccmnc node from jsonString and fills its missing values from backup
     */
    @JvmStatic
    fun extractConfigJsonData(
        backup : IgniteConfigJsonData,
        jsonString: String?,
        mccMnc: String?
    ): IgniteConfigJsonData? {
        val gson = Gson()

        // Parse the JSON string into config entries
        val doc = gson.fromJson(jsonString, IgniteConfigJsonEntries::class.java)
        val configs = doc?.configs

        var configData: IgniteConfigJsonData? = null
        if (configs != null && configs.isNotEmpty()) {
            if (!TextUtils.isEmpty(mccMnc)) {
                try {
                    for (it in configs) {
                        // Only the first entry with a matching mccmnc is used; with no match,
                        // configData stays null and the method returns null.
                        if (it.mccmnc == mccMnc) {
                            configData = it.config
                            break
                        }
                    }
                } catch (e: Exception) {
                    Logger.d("[IgniteConfigUtils] " + e.message)
                }
            } else {
                // With no mccMnc given, the first entry wins whatever its mccmnc.
                configData = configs[0].config
            }
        } else {
            //the json may not contain the configs/mccmnc wrapper
            // => just extract directly
            configData = gson.fromJson(jsonString, IgniteConfigJsonData::class.java)
        }

        if (configData == null)
            return null

        // The merge works from copies, so null fields in the chosen entry take their values from
        // backup.
        val mergedData = mergeWithBackup(backup,configData)

        Logger.d("[IgniteConfigUtils] config data after filling missing values : " + mergedData)

        return mergedData
    }

    fun fillMissingFields(
        backup : IgniteConfigJsonData,
        data : IgniteConfigJsonData
    ){
        // Each list comes from a JSON-array string, for example "[30,60]" gives [30, 60]. A null
        // or empty string keeps backup's list instead.
        data._jwsList = stringToStringList(data.jwsList, backup._jwsList)
        data._predefinedMccMncArray = stringToStringList(data.predefinedMccMncArray, backup._predefinedMccMncArray)
        data._bypassDeIdentifyValues = stringToStringList(data.bypassDeIdentifyValues, backup._bypassDeIdentifyValues)
        data._bypassDeIdentifyApis = stringToStringList(data.bypassDeIdentifyApis, backup._bypassDeIdentifyApis)
        data._installWaitTimesSeconds = stringToIntList(data.installWaitTimesSeconds, backup._installWaitTimesSeconds)
    }

    //builds a new instance through the primary constructor, taking each value from data
    // and falling back to backup where it is null
    fun mergeWithBackup(
        backup : IgniteConfigJsonData,
        data: IgniteConfigJsonData
    ): IgniteConfigJsonData {
        // Runs first because it fills data's lists in place, and the copy below reads them from
        // data.
        fillMissingFields(backup, data)
        // backup's window is never taken, so the merged result keeps only data's.
        val noBackupName = IgniteConfigJsonData::currentEligibleWizardWindow.name

        val clz: KClass<IgniteConfigJsonData> = IgniteConfigJsonData::class

        // Get all properties of the class by name
        val properties = clz.declaredMemberProperties.associateBy { it.name }

        // Create new instance using the primary constructor
        val primaryConstructor = clz.primaryConstructor!!
        val argMap = mutableMapOf<KParameter, Any?>()

        for (param in primaryConstructor.parameters) {
            // Each constructor parameter needs a declared property of the same name; otherwise
            // this throws.
            val prop = properties[param.name]!!
            // Only null falls back to backup; an empty string, zero or false from data is kept.
            val sourceValue = prop.get(data) ?:
                    //merge
                    (if (param.name == noBackupName) null else prop.get(backup))
            argMap[param] = sourceValue
        }

        return primaryConstructor.callBy(argMap)
    }


    fun stringToIntList(str: String?, defaultVal: MutableList<Int>?): MutableList<Int>? {
        if (TextUtils.isEmpty(str)) {
            return defaultVal
        }

        val gson = Gson()

        // A malformed string throws from Gson, and that exception reaches the caller.
        return gson.fromJson<MutableList<Int>?>(str, object : TypeToken<MutableList<Int>?>() {}.type)
    }

    fun stringToStringList(
        str: String?,
        defaultVal: MutableList<String>?
    ): MutableList<String>? {
        if (TextUtils.isEmpty(str)) {
            return defaultVal
        }
        val gson = Gson()
        return gson.fromJson<MutableList<String>?>(
            str,
            object : TypeToken<MutableList<String>?>() {}.type
        )
    }
}
