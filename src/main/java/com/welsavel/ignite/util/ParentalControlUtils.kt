package com.welsavel.ignite.util

import android.content.Context
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger

/**
 * Parental-control apps supervise what a child may install, so the engine offers no apps while
 * one is on the device.
 */
class ParentalControlUtils {
    companion object {
        private const val TAG = "[ParentalControlUtils]"

        /** Global event reported when a flow is skipped because of parental control. */
        const val EVENT_PARENTAL_CONTROL_DETECTED = 690

        /** Packages that only a supervised (parental-control) device carries. */
        @JvmField
        val PARENTAL_CONTROL_PACKAGES = listOf(
            "com.google.android.apps.kids.familylinkhelper",
            "com.google.android.apps.kids.familylink",
        )

        fun installedParentalControlPackage(context: Context): String? =
            PARENTAL_CONTROL_PACKAGES.firstOrNull { isPackageInstalled(context, it) }

        fun isParentalControlPackageInstalled(context: Context): Boolean =
            installedParentalControlPackage(context) != null

        /** Reports that the flow started by triggerSource was skipped because of parental control. */
        fun reportParentalControlUEvent(triggerSource: String) {
            Logger.d("$TAG reporting parental control for triggerSource=$triggerSource")
            val metadata = HashMap<String, Any?>()
            metadata["triggerSource"] = triggerSource
            if (!Ignite.isInitialized()) return
            Ignite.getDefaultController().igniteEngineController.reportGlobalEvent(
                EVENT_PARENTAL_CONTROL_DETECTED,
                LegacyUUIDHelper().extractLDActivationGuidFromUuid(),
                metadata,
            )
        }
    }
}
