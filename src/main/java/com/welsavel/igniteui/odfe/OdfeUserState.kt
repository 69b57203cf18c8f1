/*
 * Models three enrollment states as singleton objects and rebuilds one from its simple class name
 * held in a string.
 */
package com.welsavel.igniteui.odfe

sealed class OdfeUserState {
    companion object {
        private val logTag = "[${OdfeUserState::class.java.simpleName}]"

        /**
         * The match is on the exact simple class name of each object, and any other string throws
         * IllegalStateException.
         */
        fun fromString(state: String): OdfeUserState {
            return when (state) {
                OdfeNeverEnrolled::class.java.simpleName -> OdfeNeverEnrolled
                OdfeEnrolled::class.java.simpleName -> OdfeEnrolled
                OdfeNotEnrolled::class.java.simpleName -> OdfeNotEnrolled
                else -> throw IllegalStateException("State: $state is not a valid OdfeUserState")
            }
        }

        val TAG = logTag
    }

    object OdfeNeverEnrolled : OdfeUserState()

    object OdfeEnrolled : OdfeUserState()

    object OdfeNotEnrolled : OdfeUserState()
}
