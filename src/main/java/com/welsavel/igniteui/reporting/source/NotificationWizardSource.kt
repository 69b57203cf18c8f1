/*
 * Stateless parcelable wizard source; getMetadata always reports IL lifecycle, App List experience
 * and notification mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class NotificationWizardSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "IL",
        "experience" to "App List",
        "mechanism" to "notification"
    )
}
