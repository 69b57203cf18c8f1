/*
 * Stateless parcelable wizard source; getMetadata always reports MR lifecycle, App List experience
 * and afterwizard mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class MrOobeWizardSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "MR",
        "experience" to "App List",
        "mechanism" to "afterwizard"
    )
}
