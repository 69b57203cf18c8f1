package com.welsavel.ignite.util

import android.content.Context
import android.provider.Settings

object DeviceInfoUtils {
    /** True once the device has finished its setup wizard (Settings.Global.DEVICE_PROVISIONED). */
    @JvmStatic
    fun isDeviceProvisioned(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.DEVICE_PROVISIONED, 0) != 0
}
