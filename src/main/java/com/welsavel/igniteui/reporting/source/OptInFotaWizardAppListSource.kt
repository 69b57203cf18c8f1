/*
 * Returns constant metadata for the MR lifecycle, Opt-In App List experience and notification
 * mechanism, and the parcelable class has no fields.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaWizardAppListSource : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In App List",
            "mechanism" to "notification"
        )
    }
}
