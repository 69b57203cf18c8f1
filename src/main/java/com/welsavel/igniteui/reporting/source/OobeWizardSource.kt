/*
 * Stateless parcelable wizard source; getMetadata always reports OOB lifecycle, App List
 * experience, boot mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OobeWizardSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "OOB",
        "experience" to "App List",
        "mechanism" to "boot"
    )
}
