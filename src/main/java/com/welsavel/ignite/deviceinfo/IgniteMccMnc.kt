package com.welsavel.ignite.deviceinfo

/** A mobile country code and network code, for example 310 and 260. */
data class IgniteMccMnc(val mcc: String, val mnc: String) {

    /** The two codes joined, for example "310260". */
    val mccMnc: String get() = mcc + mnc

    override fun toString(): String = mccMnc

    companion object {
        /** Splits "310260" (or "31026") into its codes; null for anything else. */
        @JvmStatic
        fun parse(value: String?): IgniteMccMnc? {
            if (value == null || value.length !in 5..6 || !value.all { it.isDigit() }) return null
            return IgniteMccMnc(value.substring(0, 3), value.substring(3))
        }
    }
}
