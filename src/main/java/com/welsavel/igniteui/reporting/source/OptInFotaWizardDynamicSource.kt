/*
 * Returns constant metadata for the MR lifecycle, Opt-In Dynamic experience and notification
 * mechanism, and it has no state, so every instance reports the same values.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaWizardDynamicSource : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In Dynamic",
            "mechanism" to "notification"
        )
    }
}
