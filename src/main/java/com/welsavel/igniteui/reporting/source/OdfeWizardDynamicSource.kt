/*
 * Stateless parcelable wizard source; getMetadata always reports IL lifecycle, Opt-In Dynamic
 * experience and notification mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OdfeWizardDynamicSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "IL",
        "experience" to "Opt-In Dynamic",
        "mechanism" to "notification"
    )
}
