/*
 * Defines one open base class with four constructor values and one no-argument subclass per
 * delivery flow; each subclass only passes fixed values up to the base class. equals and hashCode
 * compare just those four values and ignore the runtime class, so a flow subclass equals a base
 * instance built with the same arguments. Saving copies the values into a plain base instance and
 * stores it as JSON under one preferences key, so only the most recently saved params are kept,
 * whichever flow saved them.
 */
package com.welsavel.ignite.data.getApps

import android.content.Context
import com.google.gson.Gson
import com.welsavel.ignite.model.Attributes

/**
 * The extra parameters a GetApps request carries for one delivery flow: the kind of app list
 * asked for, how the apps will be delivered, the flow's name and whether the request recovers
 * app slots after a failed delivery (ASR). appendToAttributes puts them into the request's
 * attributes; saveToSharedPreferences keeps the last ones for the flow's later steps.
 */
open class GetAppsAdditionalParams(
    val listType: String = LIST_TYPE_OUT_OF_BOX,
    val deliveryType: String = DELIVERY_SILENT,
    val flowName: String = "default",
    val appSlotRecovery: Boolean = false,
) {

    /**
     * Always writes all four keys, including appSlotRecovery when it is false. The method is open,
     * so a subclass may write more keys.
     */
    open fun appendToAttributes(attributes: Attributes) {
        attributes.putString(KEY_LIST_TYPE, listType)
        attributes.putString(KEY_DELIVERY_TYPE, deliveryType)
        attributes.putString(KEY_FLOW_NAME, flowName)
        attributes.putBoolean(KEY_APP_SLOT_RECOVERY, appSlotRecovery)
    }

    /**
     * Uses the runtime class's simple name, so a flow subclass prints under its own name even
     * though equals treats it like a base instance with the same values.
     */
    override fun toString(): String =
        "${javaClass.simpleName}(listType=$listType, deliveryType=$deliveryType, flowName=$flowName, " +
            "appSlotRecovery=$appSlotRecovery)"

    override fun equals(other: Any?): Boolean = other is GetAppsAdditionalParams &&
        other.listType == listType && other.deliveryType == deliveryType &&
        other.flowName == flowName && other.appSlotRecovery == appSlotRecovery

    /**
     * Hashes a list of exactly the values equals compares, so params that are equal also share a
     * hash; for example, listOf("inLife", "silent", "byodInlife", false).
     */
    override fun hashCode(): Int = listOf(listType, deliveryType, flowName, appSlotRecovery).hashCode()

    companion object {
        const val KEY_LIST_TYPE = "keyGetAppsListType"
        const val KEY_DELIVERY_TYPE = "keyGetAppsDeliveryType"
        const val KEY_FLOW_NAME = "keyGetAppsFlowName"
        const val KEY_APP_SLOT_RECOVERY = "keyGetAppsAppSlotRecovery"

        const val LIST_TYPE_OUT_OF_BOX = "outOfBox"
        const val LIST_TYPE_IN_LIFE = "inLife"
        const val DELIVERY_SILENT = "silent"
        const val DELIVERY_DYNAMIC = "dynamic"

        const val PREFERENCES_NAME = "GetAppsAdditionalParams"
        // There is one key for all flows, so each save replaces the previous entry.
        private const val KEY_LAST_PARAMS = "lastParams"

        @JvmStatic
        fun saveToSharedPreferences(context: Context, params: GetAppsAdditionalParams) {
            // Gson serializes the object's runtime class, so copying into a plain base instance
            // keeps the JSON to the four values even for a subclass that declares fields of its
            // own.
            val plain = GetAppsAdditionalParams(params.listType, params.deliveryType, params.flowName, params.appSlotRecovery)
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_PARAMS, Gson().toJson(plain)).apply()
        }
    }
}

class OdfeDynamicGmbaAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "odfeGmba")
class OdfeDynamicOnboardingAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "odfeOnboarding")
class OdfeDynamicReminderAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "odfeReminder")
class OptInFotaDynamicDeliveryAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "optInFotaNotification")
class OptInFotaDynamicDeliveryFullScreenAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "optInFotaFullScreen")
class OptInFotaDynamicDeliveryReminderAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "optInFotaReminder")
class OptInFotaDynamicSecondAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_DYNAMIC, "optInFotaSecond")
class ByodFirstBootGetAppsAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_OUT_OF_BOX, DELIVERY_SILENT, "byodFirstBoot")
class ByodInlifeGetAppsAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_SILENT, "byodInlife")
/**
 * Differs from ByodInlifeGetAppsAdditionalParams only in appSlotRecovery. Both use the flow name
 * "byodInlife", so only the recovery flag tells ASR requests apart; the mrSilent and firstBoot
 * pairs below work the same way.
 */
class ByodInlifeAsrGetAppsAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_SILENT, "byodInlife", true)
class MrMinorRevisionSilentDeliveryAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_SILENT, "mrSilent")
class MrMinorRevisionSilentDeliveryAsrAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_SILENT, "mrSilent", true)
class SilentFirstBootAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_OUT_OF_BOX, DELIVERY_SILENT, "firstBoot")
class SilentFirstBootAsrAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_OUT_OF_BOX, DELIVERY_SILENT, "firstBoot", true)
class SilentPushAdditionalParams : GetAppsAdditionalParams(LIST_TYPE_IN_LIFE, DELIVERY_SILENT, "silentPush")
