/*
 * Persists ODFE v1 and v2 progress in a secure key-value store named "keyOdfeSharedPref":
 * initialization flags, acceptance state, opt-out, skip requests and the last monetized time. Each
 * property reads or writes one string key from the companion object on every access, so nothing is
 * cached and separate instances on the same storage see the same values. Skip-next-subscription
 * flags are one-shot: set by one caller and consumed by a getAndClear call.
 */
package com.welsavel.igniteui.odfe

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.storage.IgniteStorage

class OdfeStorageUtils @JvmOverloads constructor(
    private val context: Context = IgniteCommons.getInstance().context,
    private val storage: IgniteStorage = IgniteSecureStorage(
        context,
        "keyOdfeSharedPref"
    )
) {

    var odfeInitialized: Boolean
        get() = storage.getBoolean(odfeInitializedKey)
        set(value) { storage.set(odfeInitializedKey, value) }

    var odfeWasSuccessfulAtLeastOnce: Boolean
        get() = storage.getBoolean(odfeWasSuccessfulAtLeastOnceKey)
        set(value) { storage.set(odfeWasSuccessfulAtLeastOnceKey, value) }

    var odfeIntervalOverride: Boolean
        get() {
            Logger.d("$logTag odfeIntervalOverride returning false release build")
            return false
        }
        set(value) { storage.set(odfeIntervalOverrideKey, false) }

    var odfeV2Initialized: Boolean
        get() = storage.getBoolean(odfeV2InitializedKey)
        set(value) { storage.set(odfeV2InitializedKey, value) }

    var odfeV2UserAcceptance: Boolean
        get() = storage.getBoolean(odfeV2UserAcceptanceKey)
        set(value) { storage.set(odfeV2UserAcceptanceKey, value) }

    /**
     * Returns -1 when no pid has been stored yet.
     */
    var odfeV2UserAcceptancePid: Int
        get() = storage.getInt(odfeV2UserAcceptancePidKey, -1)
        set(value) { storage.set(odfeV2UserAcceptancePidKey, value) }

    var odfeV2OptOutForever: Boolean
        get() = storage.getBoolean(odfeV2OptOutForeverKey)
        set(value) { storage.set(odfeV2OptOutForeverKey, value) }

    /**
     * Returns -1 until a value has been written.
     */
    var odfeV2LastTimeMonetized: Long
        get() = storage.getLong(odfeV2LastTimeMonetizedKey, -1)
        set(value) { storage.set(odfeV2LastTimeMonetizedKey, value) }

    /**
     * Reads the flag then resets it to false, so a true value is reported to one caller only; a
     * second call returns false until setOdfeUserSkipNextSubscription runs again.
     */
    fun getAndClearOdfeUserSkipNextSubscription(): Boolean {
        val value = storage.getBoolean(odfeUserSkipNextSubscriptionKey)
        clearOdfeUserSkipNextSubscription()
        return value
    }

    fun getAndClearOdfeV2UserSkipNextSubscription(): Boolean {
        val value = storage.getBoolean(odfeV2UserSkipNextSubscriptionKey)
        clearOdfeV2UserSkipNextSubscription()
        return value
    }

    /**
     * Treats only OdfeEnrolled as accepted; if reading the stored state throws
     * IllegalStateException it logs and answers false instead of propagating.
     */
    val isOdfeUserAcceptance: Boolean
        get() {
            return try {
                val state = odfeUserAcceptance
                val enrolled = state is OdfeUserState.OdfeEnrolled
                Logger.d(
                    "$logTag isOdfeUserAcceptance " +
                            "state : ${state::class.java.simpleName} enrolled: $enrolled"
                )
                enrolled
            } catch (e: IllegalStateException) {
                Logger.e(
                    "$logTag exception thrown when trying " +
                            "to retrieve OdfeUserState from internal storage",
                    e
                )
                return false
            }
        }

    /**
     * Stored as the state's simple class name, falling back to OdfeNeverEnrolled's name when the
     * key is absent, and parsed back by OdfeUserState.fromString, so class names and that parser
     * must agree.
     */
    var odfeUserAcceptance: OdfeUserState
        get() = storage.getString(
            odfeUserAcceptanceKey,
            OdfeUserState.OdfeNeverEnrolled::class.java.simpleName
        ).let { OdfeUserState.fromString(it) }
        set(state) { storage.set(odfeUserAcceptanceKey, state::class.java.simpleName) }

    fun setOdfeUserSkipNextSubscription() =
        storage.set(odfeUserSkipNextSubscriptionKey, true)

    private fun clearOdfeUserSkipNextSubscription() =
        storage.set(odfeUserSkipNextSubscriptionKey, false)

    fun setOdfeV2UserSkipNextSubscription() =
        storage.set(odfeV2UserSkipNextSubscriptionKey, true)
    private fun clearOdfeV2UserSkipNextSubscription() =
        storage.set(odfeV2UserSkipNextSubscriptionKey, false)

    /**
     * Unlike getAndClearOdfeV2UserSkipNextSubscription, this only peeks and leaves the flag in
     * place.
     */
    val isOdfeV2UserSkipNextSubscription: Boolean
        get() = storage.getBoolean(odfeV2UserSkipNextSubscriptionKey)

    @VisibleForTesting
    fun clearValues() {
        storage.remove(odfeUserAcceptanceKey)
        storage.remove(odfeInitializedKey)
        storage.remove(odfeUserSkipNextSubscriptionKey)
        storage.remove(odfeWasSuccessfulAtLeastOnceKey)
        storage.remove(odfeV2InitializedKey)
        storage.remove(odfeV2UserAcceptanceKey)
        storage.remove(odfeV2UserAcceptancePidKey)
        storage.remove(odfeV2UserSkipNextSubscriptionKey)
        storage.remove(odfeV2LastTimeMonetizedKey)
        storage.remove(odfeV2OptOutForeverKey)
        storage.remove(odfeIntervalOverrideKey)
    }

    companion object {
        private val logTag = "[${OdfeUserState::class.java.simpleName}]"

        /**
         * These strings are the persisted keys; some differ from the property names
         * (odfeInitialized uses "odfeFirstTimeHappened"), and changing any string leaves
         * previously stored values unread.
         */
        @VisibleForTesting
        const val odfeInitializedKey = "odfeFirstTimeHappened"
        @VisibleForTesting
        const val odfeUserAcceptanceKey = "odfeUserAcceptance"
        @VisibleForTesting
        const val odfeUserSkipNextSubscriptionKey = "odfeUserSkipNextSubscription"
        @VisibleForTesting
        const val odfeWasSuccessfulAtLeastOnceKey = "odfeWasSuccessfulAtLeastOnceKey"
        @VisibleForTesting
        const val odfeV2InitializedKey = "odfeV2FirstTimeHappenedKey"
        @VisibleForTesting
        const val odfeV2UserAcceptanceKey = "odfeV2UserAcceptanceKey"
        @VisibleForTesting
        const val odfeV2UserSkipNextSubscriptionKey = "odfeV2UserSkipNextSubscriptionKey"
        @VisibleForTesting
        const val odfeV2OptOutForeverKey = "odfeV2OptOutForeverKey"
        @VisibleForTesting
        const val odfeV2LastTimeMonetizedKey = "odfeV2LastTimeMonetizedKey"
        @VisibleForTesting
        const val odfeV2UserAcceptancePidKey = "odfeV2UserAcceptancePidKey"
        @VisibleForTesting
        const val odfeIntervalOverrideKey = "odfeDaysToMinutesKey"
    }
}
