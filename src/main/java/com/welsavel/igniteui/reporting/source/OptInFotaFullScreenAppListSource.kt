/*
 * Supplies constant reporting metadata for the MR lifecycle, Opt-In App List experience and boot
 * mechanism, and is parcelable for passing between components.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaFullScreenAppListSource : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In App List",
            "mechanism" to "boot"
        )
    }
}
