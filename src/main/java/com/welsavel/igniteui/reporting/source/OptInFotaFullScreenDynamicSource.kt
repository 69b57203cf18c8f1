/*
 * Supplies constant reporting metadata for the MR lifecycle, Opt-In Dynamic experience and boot
 * mechanism, and can travel inside Intents or Bundles.
 */
package com.welsavel.igniteui.reporting.source

import kotlinx.parcelize.Parcelize

@Parcelize
class OptInFotaFullScreenDynamicSource : WizardSource {
    override fun getMetadata(): Map<String, Any> {
        return mapOf(
            "lifecycle" to "MR",
            "experience" to "Opt-In Dynamic",
            "mechanism" to "boot"
        )
    }
}
