package com.welsavel.ignite.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks the engine needs before it reads telephony data.
 */
class AndroidPermissionCheck {
    companion object {
        /** True when the app holds READ_PHONE_STATE. */
        fun canReadPhoneState(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
    }
}
