/*
 * Stateless parcelable wizard source; each getMetadata call builds a fresh map: IL lifecycle, App
 * List, interval.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class IntervalWizardSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "IL",
        "experience" to "App List",
        "mechanism" to "interval"
    )
}
