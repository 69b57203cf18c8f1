/*
 * Stateless parcelable wizard source; getMetadata always reports IL lifecycle, Opt-In Dynamic
 * experience and reminder mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OdfeReminderDynamicSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "IL",
        "experience" to "Opt-In Dynamic",
        "mechanism" to "reminder"
    )
}
