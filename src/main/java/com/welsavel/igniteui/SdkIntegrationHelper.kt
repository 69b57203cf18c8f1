/*
 * Exposes an SDK hook whose firmware flag setter does nothing.
 */
package com.welsavel.igniteui

import android.content.Context

class SdkIntegrationHelper {
    companion object {
        fun setMbaFirmwareFlag(context: Context) {
            // Intentionally empty.
        }
    }
}
