package com.welsavel.igniteui.util

import android.content.Context
import com.welsavel.ignite.Ignite
import com.welsavel.igniteui.R

/**
 * Whether the app is built to run as the Ignite SDK inside a partner app (resource SDK_MODE), and
 * whether the engine has been started in this process.
 */
object SdkUtils {

    @JvmStatic
    fun isSdkMode(context: Context): Boolean = context.resources.getBoolean(R.bool.SDK_MODE)

    @JvmStatic
    fun isSdkInitialized(): Boolean = Ignite.isInitialized()
}
