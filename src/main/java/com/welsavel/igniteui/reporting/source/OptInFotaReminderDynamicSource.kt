/*
 * Reports the MR lifecycle, Opt-In Dynamic experience and reminder mechanism as constant metadata,
 * and the parcelable class holds no state.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaReminderDynamicSource : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In Dynamic",
            "mechanism" to "reminder"
        )
    }
}
