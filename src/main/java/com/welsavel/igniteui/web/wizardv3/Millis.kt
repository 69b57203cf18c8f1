package com.welsavel.igniteui.web.wizardv3

/**
 * A duration in milliseconds, ordered by its value. BaseWebView uses it for the page load timeout,
 * where ZERO (or less) means no timeout.
 */
data class Millis(val value: Long) : Comparable<Millis> {
    override fun compareTo(other: Millis): Int = value.compareTo(other.value)

    companion object {
        @JvmField
        val ZERO = Millis(0)
    }
}
