/*
 * Stateless parcelable wizard source; getMetadata always reports IL lifecycle, App List experience
 * and reminder mechanism.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class NotificationReminderSource : WizardSource {
    override fun getMetadata(): Map<String, Any> = mapOf(
        "lifecycle" to "IL",
        "experience" to "App List",
        "mechanism" to "reminder"
    )
}
