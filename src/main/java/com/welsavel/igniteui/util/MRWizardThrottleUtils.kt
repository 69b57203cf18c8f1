package com.welsavel.igniteui.util

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.logger.Logger

/**
 * Keeps the MR wizard from being set up again and again: once it has been set up, further set-ups
 * within a day are throttled, until a reminder is scheduled (which clears the throttle).
 */
object MRWizardThrottleUtils {

    private val TAG = "[${MRWizardThrottleUtils::class.java.simpleName}]"
    const val KEY_MR_WIZARD_THROTTLE_TIME = "keyMRWizardThrottleTime"
    const val THROTTLE_MILLIS = 24L * 60 * 60 * 1000

    /**
     * True while the last set-up is less than a day ago. Otherwise the set-up about to happen is
     * recorded as the last one.
     */
    fun isWizardThrottled(): Boolean {
        val storage = IgniteCommons.getInstance().storage
        val now = System.currentTimeMillis()
        val last = storage.getLong(KEY_MR_WIZARD_THROTTLE_TIME, 0L)
        if (last in 1..now && now - last < THROTTLE_MILLIS) {
            Logger.d("$TAG throttled, last MR wizard set-up ${now - last} ms ago")
            return true
        }
        storage.set(KEY_MR_WIZARD_THROTTLE_TIME, now)
        return false
    }

    fun clearWizardThrottleTime() {
        IgniteCommons.getInstance().storage.remove(KEY_MR_WIZARD_THROTTLE_TIME)
    }
}
