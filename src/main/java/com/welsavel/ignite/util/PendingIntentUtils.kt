package com.welsavel.ignite.util

import android.app.PendingIntent
import android.os.Build

object PendingIntentUtils {
    /**
     * Since Android 12 every PendingIntent must state its mutability. Flags that already carry
     * FLAG_MUTABLE or FLAG_IMMUTABLE are kept; others get FLAG_IMMUTABLE (on Android 6 and later).
     */
    fun processMutabilityForTheFlags(flags: Int): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return flags
        }
        val mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && flags and PendingIntent.FLAG_MUTABLE != 0
        return if (mutable || flags and PendingIntent.FLAG_IMMUTABLE != 0) flags else flags or PendingIntent.FLAG_IMMUTABLE
    }
}
