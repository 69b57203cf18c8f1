/*
 * Builds a reporting payload by copying the caller's metadata and adding entries read from shared
 * storage and from the reachability manager. Storage entries are added only when storage exists,
 * and most are added only when their key is present. The two network entries are written last on
 * every call, so they replace any same-named metadata values.
 */
package com.welsavel.igniteui.reporting

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.jobs.reachability.ReachabilityManager

/**
 * Transforms reporting metadata.
 */
@StabilityInferred(parameters = 0)
object ReportingTransformer {
    const val SELF_UPDATE_DURATION = "self_update_duration"
    const val CURRENT_NETWORK = "current_network"
    const val SELF_UPDATE_ALLOWED_NETWORKS = "self_update_allowed_networks"
    const val NO_CHAN_ID_SEEN_KEY = "noChannelIdSeen"
    const val NO_SUB_CHAN_ID_SEEN_KEY = "noSubChannelIdSeen"
    
    /**
     * @param metadata Metadata to transform.
     * @param context context used to look up network reachability.
     * @return transformed metadata.
     */
    fun transform7024Data(metadata: Map<String, Any>?, context: Context): Map<String, Any> {
        // Works on a copy so the caller's map is not changed; null metadata starts from an empty
        // map.
        val transformedData = metadata?.toMutableMap() ?: mutableMapOf()
        val storage = IgniteCommons.getInstance().storage

        // With no storage, every storage-derived key is left out and only the network entries are
        // added.
        storage?.let {
            // The flags are inverted, so true means the matching reported flag was false or unset.
            transformedData[NO_CHAN_ID_SEEN_KEY] = !it.getBoolean("oemChannelIdReported")
            transformedData[NO_SUB_CHAN_ID_SEEN_KEY] = !it.getBoolean("oemSubChannelIdReported")
            // The contains check leaves an absent key out of the payload instead of writing the
            // default value.
            if (it.contains("gsw_completion_time")) {
                transformedData["gsw_completion_time"] = it.getLong("gsw_completion_time", 0L)
            }

            if (it.contains("connectivity_first_receipt_time")) {
                transformedData["connectivity_first_receipt_time"] = it.getLong("connectivity_first_receipt_time", -1L)
            }

            if (it.contains("self_update_start_time")) {
                transformedData["self_update_start_time"] = it.getLong("self_update_start_time", 0L)
            }

            if (it.contains("self_update_end_time")) {
                transformedData["self_update_end_time"] = it.getLong("self_update_end_time", 0L)
            }

            // Both boot timestamps are needed; for example, start 1000 and end 4500 give a
            // duration of 3500.
            if (it.contains("self_update_start_boot_time") && it.contains("self_update_end_boot_time")) {
                transformedData[SELF_UPDATE_DURATION] = it.getLong("self_update_end_boot_time", 0L) - it.getLong("self_update_start_boot_time", 0L)
            }

            if (it.contains("base_launcher_present")) {
                transformedData["base_launcher_present"] = it.getBoolean("base_launcher_present")
            }
        }

        val reachabilityManager = ReachabilityManager.getInstance(context)
        transformedData[SELF_UPDATE_ALLOWED_NETWORKS] = reachabilityManager.globalAllowedNetworks
        transformedData[CURRENT_NETWORK] = reachabilityManager.activeNetworkType

        return transformedData
    }
}
