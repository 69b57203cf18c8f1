/*
 * Reports the same lifecycle and App List experience as the boot variant, but gives reminder as
 * the mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaReminderAppListSource : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In App List",
            "mechanism" to "reminder"
        )
    }
}
