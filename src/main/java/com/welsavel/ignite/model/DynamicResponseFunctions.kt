package com.welsavel.ignite.model

import android.content.Context
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.util.isPackageInstalled

/**
 * Where a dynamic GetApps answer is stored and which event announces it: ODFE answers under
 * keyDynamicResponseOdfe, Opt-In FOTA answers (trigger fota_inlife_wizard) under
 * keyDynamicResponseOptInFota, announced with the event code the flow put into the attributes.
 * Null when the trigger is neither or no event code was set.
 */
fun getKeyAndEventCode(attributes: Attributes): DynamicResponse.DynamicResponseKeyAndEventCode? {
    val key = when (attributes.triggerSource) {
        "odfe" -> DynamicResponseStorageUtils.KEY_DYNAMIC_RESPONSE_ODFE
        "fota_inlife_wizard" -> DynamicResponseStorageUtils.KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA
        else -> return null
    }
    val eventCode = attributes.dynamicResponseEventCode
    if (eventCode == DynamicResponse.UNKNOWN_EVENT_CODE) return null
    return DynamicResponse.DynamicResponseKeyAndEventCode(key, eventCode)
}

/** The apps of a GetApps answer that are not installed on the device yet, in the answer's order. */
fun toAppDataList(applications: Array<ServerResponse.AppData>?, context: Context): List<ServerResponse.AppData> =
    toAppDataList(applications?.asList(), context)

fun toAppDataList(applications: List<ServerResponse.AppData>?, context: Context): List<ServerResponse.AppData> =
    applications.orEmpty().filter { it.APKPackageName != null && !isPackageInstalled(context, it.APKPackageName) }
