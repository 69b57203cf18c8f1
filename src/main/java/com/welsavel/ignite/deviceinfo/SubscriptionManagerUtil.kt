package com.welsavel.ignite.deviceinfo

import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * Subscription ids of the SIMs.
 */
class SubscriptionManagerUtil(private val context: Context) {

    /**
     * The subscription the system uses for mobile data; when none is set, the subscription of the
     * given TelephonyManager (INVALID_SUBSCRIPTION_ID when neither is known).
     */
    fun getDefaultDataSubscriptionId(telephonyManager: TelephonyManager): Int {
        val id = SubscriptionManager.getDefaultDataSubscriptionId()
        if (id != SubscriptionManager.INVALID_SUBSCRIPTION_ID) return id
        return try {
            telephonyManager.subscriptionId
        } catch (e: NoSuchMethodError) {
            SubscriptionManager.INVALID_SUBSCRIPTION_ID
        }
    }

    fun getDefaultVoiceSubscriptionId(): Int = SubscriptionManager.getDefaultVoiceSubscriptionId()

    fun getDefaultSmsSubscriptionId(): Int = SubscriptionManager.getDefaultSmsSubscriptionId()

    fun subscriptionManager(): SubscriptionManager? = context.getSystemService(SubscriptionManager::class.java)
}
