/*
 * Implements Source directly, unlike the WizardSource classes here, and returns constant metadata
 * for the OOB lifecycle, Dynamic experience and afterwizard mechanism; it has no state and is
 * parcelable.
 */
package com.welsavel.igniteui.reporting.source

import com.welsavel.ignite.reporting.Source
import kotlinx.android.parcel.Parcelize

@Parcelize
class PackageTransferSource : Source {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "OOB",
            "experience" to "Dynamic",
            "mechanism" to "afterwizard"
        )
    }
}
