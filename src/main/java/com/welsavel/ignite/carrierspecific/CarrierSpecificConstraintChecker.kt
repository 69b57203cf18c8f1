package com.welsavel.ignite.carrierspecific

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger

/**
 * Carrier-specific branding needs the carrier of the SIM before the first deliveries run. After
 * registration start() waits until a SIM with an operator is ready (or until a timeout), stores
 * the operator, lifts the carrier-specific constraint and sends event 609115 so that the deferred
 * silent install goes on.
 */
class CarrierSpecificConstraintChecker(context: Context) {

    private val context: Context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null
    private var finished = false

    fun start() {
        val storage = IgniteCommons.getInstance().storage
        if (storage.getBoolean(KEY_CARRIER_SPECIFIC_CHECK_FINISHED)) {
            Logger.d("$TAG start: check was already finished")
            return
        }
        if (readySimOperator() != null) {
            finish()
            return
        }
        Logger.d("$TAG start: waiting up to ${WAIT_FOR_SIM_MILLIS / 1000} s for the SIM")
        val simReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (readySimOperator() != null) finish()
            }
        }
        receiver = simReceiver
        ContextCompat.registerReceiver(context, simReceiver, IntentFilter(ACTION_SIM_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED)
        handler.postDelayed({ finish() }, WAIT_FOR_SIM_MILLIS)
    }

    private fun readySimOperator(): String? {
        val tm = context.getSystemService(TelephonyManager::class.java) ?: return null
        return tm.simOperator?.takeIf { tm.simState == TelephonyManager.SIM_STATE_READY && it.isNotEmpty() }
    }

    @Synchronized
    private fun finish() {
        if (finished) return
        finished = true
        handler.removeCallbacksAndMessages(null)
        receiver?.let { runCatching { context.unregisterReceiver(it) } }
        receiver = null
        val operator = readySimOperator()
        Logger.d("$TAG finished, carrier operator: $operator")
        val storage = IgniteCommons.getInstance().storage
        storage.set(KEY_CARRIER_OPERATOR, operator ?: "")
        storage.set(KEY_CARRIER_SPECIFIC_CHECK_FINISHED, true)
        if (Ignite.isInitialized()) {
            val controller = Ignite.getDefaultController()
            controller.updateCarrierSpecificConstraintBlockingValue(false)
            controller.eventManager.sendEvent(EVENT_CARRIER_SPECIFIC_CHECK_FINISHED)
        }
    }

    companion object {
        private const val TAG = "[CarrierSpecificConstraintChecker]"
        const val ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"
        const val EVENT_CARRIER_SPECIFIC_CHECK_FINISHED = 609115
        const val WAIT_FOR_SIM_MILLIS = 60_000L
        const val KEY_CARRIER_OPERATOR = "keyCarrierSpecificOperator"

        val KEY_CARRIER_SPECIFIC_CHECK_FINISHED: String = "keyCarrierSpecificCheckFinished"

        /**
         * True when the engine registered while carrier branding was on but the check did not
         * finish (for example the process ended while waiting): it must be run again.
         */
        fun shouldBeExecutionContinued(): Boolean {
            val storage = IgniteCommons.getInstance().storage
            return storage.getBoolean("isIgniteRegistered") && !storage.getBoolean(KEY_CARRIER_SPECIFIC_CHECK_FINISHED)
        }
    }
}
