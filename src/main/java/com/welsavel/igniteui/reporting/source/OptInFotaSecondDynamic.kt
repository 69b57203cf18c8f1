/*
 * Returns constant metadata for the MR lifecycle, Opt-In Dynamic experience and subscription
 * mechanism; it has no state, so every instance reports the same values.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaSecondDynamic : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In Dynamic",
            "mechanism" to "subscription"
        )
    }
}
