/*
 * Builds MobileInfo entries for the engine, plus single values for the default data SIM. Per-SIM
 * values are read through a TelephonyManager narrowed with createForSubscriptionId, and the plain
 * manager serves as the fallback when no subscription id is known. Reads that can be refused
 * (subscription list, IMSI, number, GID1, IMEI) go through safe, which turns exceptions into null
 * so one unreadable value does not fail the whole record. getMdns is built on getSimData, so it
 * follows the same seeAllSims filter.
 */
package com.welsavel.ignite.deviceinfo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.welsavel.ignite.logger.Logger

/**
 * Reads the SIMs through TelephonyManager and SubscriptionManager. With seeAllSims every active
 * subscription is listed; otherwise only the default data SIM. Values the app may not read
 * (missing permission) are null.
 */
@SuppressLint("MissingPermission", "HardwareIds")
open class SimInfoBase(private val context: Context, private val seeAllSims: Boolean) {

    private val telephonyManager: TelephonyManager? = context.getSystemService(TelephonyManager::class.java)
    private val subscriptionUtil = SubscriptionManagerUtil(context)

    /**
     * SecurityException comes first because it is itself a RuntimeException; after the broader
     * clause it would never be reached, and the permission message would not be logged.
     */
    private fun <T> safe(what: String, block: () -> T?): T? = try {
        block()
    } catch (e: SecurityException) {
        Logger.d("[SimInfoBase] no permission to read $what")
        null
    } catch (e: RuntimeException) {
        Logger.d("[SimInfoBase] could not read $what: $e")
        null
    }

    /**
     * Gives INVALID_SUBSCRIPTION_ID when there is no TelephonyManager.
     */
    fun defaultDataSubscriptionId(): Int =
        telephonyManager?.let { subscriptionUtil.getDefaultDataSubscriptionId(it) } ?: SubscriptionManager.INVALID_SUBSCRIPTION_ID

    /** TelephonyManager of the default data SIM (the plain one when no subscription is known). */
    fun dataTelephonyManager(): TelephonyManager? {
        val id = defaultDataSubscriptionId()
        return if (id != SubscriptionManager.INVALID_SUBSCRIPTION_ID) telephonyManager?.createForSubscriptionId(id) else telephonyManager
    }

    private fun activeSubscriptions(): List<SubscriptionInfo> =
        safe("subscriptions") { subscriptionUtil.subscriptionManager()?.activeSubscriptionInfoList }.orEmpty()

    fun getSimData(): List<MobileInfo> {
        val dataId = defaultDataSubscriptionId()
        // With seeAllSims false, only the data subscription is kept. If that id is invalid,
        // nothing matches and the fallback below is used.
        val subscriptions = activeSubscriptions().filter { seeAllSims || it.subscriptionId == dataId }
        // A refused or empty subscription list ends up here. A ready SIM on the plain manager is
        // then reported as one entry with subscription id -1, slot 0 and all four feature bits; a
        // SIM that is not ready gives an empty list.
        if (subscriptions.isEmpty()) {
            val tm = telephonyManager ?: return emptyList()
            if (tm.simState != TelephonyManager.SIM_STATE_READY) return emptyList()
            return listOf(mobileInfo(tm, -1, 0, FEATURES_SINGLE_SIM, null))
        }
        val voiceId = subscriptionUtil.getDefaultVoiceSubscriptionId()
        val smsId = subscriptionUtil.getDefaultSmsSubscriptionId()
        return subscriptions.map { info ->
            var features = MobileInfo.FEATURE_SIM_READY
            if (info.subscriptionId == voiceId) features = features or MobileInfo.FEATURE_DEFAULT_VOICE
            if (info.subscriptionId == smsId) features = features or MobileInfo.FEATURE_DEFAULT_SMS
            // A lone listed subscription counts as the data SIM even when dataId does not match
            // it. For example, a single SIM that is the voice default but has no SMS default gets
            // 1 | 2 | 8 = 11.
            if (info.subscriptionId == dataId || subscriptions.size == 1) features = features or MobileInfo.FEATURE_DEFAULT_DATA
            // A manager narrowed to this subscription, so each entry reads its own SIM rather than
            // the default one.
            val tm = telephonyManager!!.createForSubscriptionId(info.subscriptionId)
            mobileInfo(tm, info.subscriptionId, info.simSlotIndex, features, info.carrierName?.toString())
        }
    }

    /**
     * Only the restricted values go through safe; the operator and country getters are read
     * directly. carrierName falls back to the SIM operator name.
     */
    private fun mobileInfo(tm: TelephonyManager, subscriptionId: Int, slot: Int, features: Int, carrierName: String?) =
        MobileInfo(
            features = features,
            slotIndex = slot,
            imsi = safe("imsi") { tm.subscriberId },
            mdn = safe("mdn") { tm.line1Number },
            gid1 = safe("gid1") { tm.groupIdLevel1 },
            simOperator = tm.simOperator,
            simCountryCode = tm.simCountryIso,
            simOperatorName = tm.simOperatorName,
            networkOperator = tm.networkOperator,
            networkCountryCode = tm.networkCountryIso,
            networkOperatorName = tm.networkOperatorName,
            carrierName = carrierName ?: tm.simOperatorName,
        ).also { Logger.d("[SimInfoBase] SIM of subscription $subscriptionId in slot $slot read") }

    /** MCC+MNC of the default data SIM, null without a ready SIM. */
    fun getDefaultDataMccMnc(): String? = dataTelephonyManager()?.simOperator?.takeIf { it.isNotEmpty() }

    /**
     * Read from the default data SIM's manager; null when there is no manager or permission is
     * refused.
     */
    fun getImsi(): String? = dataTelephonyManager()?.let { tm -> safe("imsi") { tm.subscriberId } }

    fun getMdn(): String? = dataTelephonyManager()?.let { tm -> safe("mdn") { tm.line1Number } }

    /** The phone number of each slot, padded with null to at least two entries. */
    fun getMdns(): List<String?> {
        // Entries with a negative slot are dropped; the fallback single-SIM entry uses slot 0, so
        // it stays.
        val sims = getSimData().filter { it.slotIndex >= 0 }
        // Size is the highest slot plus one, but never less than two. A single SIM in slot 1 gives
        // [null, number], and a SIM in slot 2 gives three entries.
        val numbers = MutableList<String?>(maxOf(2, (sims.maxOfOrNull { it.slotIndex } ?: -1) + 1)) { null }
        sims.forEach { numbers[it.slotIndex] = it.mdn }
        return numbers
    }

    /**
     * Read from the plain manager by slot index, not through a subscription, so it works for a
     * slot without an active SIM.
     */
    fun getImei(slot: Int = 0): String? = telephonyManager?.let { tm -> safe("imei") { tm.getImei(slot) } }

    /** Number of SIM slots the modem offers. */
    fun getSlotCount(): Int {
        val tm = telephonyManager ?: return 0
        // Uses activeModemCount from Android 11 on and phoneCount before that. Without a
        // TelephonyManager the count is 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) tm.activeModemCount else @Suppress("DEPRECATION") tm.phoneCount
    }

    companion object {
        /**
         * All four feature bits, 1 | 2 | 4 | 8 = 15, for the one SIM that then stands in for every
         * default.
         */
        private const val FEATURES_SINGLE_SIM = MobileInfo.FEATURE_SIM_READY or MobileInfo.FEATURE_DEFAULT_VOICE or
            MobileInfo.FEATURE_DEFAULT_SMS or MobileInfo.FEATURE_DEFAULT_DATA
    }
}
