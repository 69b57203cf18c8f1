package com.welsavel.ignite.reporting

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * A Source rebuilt from the metadata of another Source that was stored (for example with a dynamic
 * response). It reports the same metadata as the original.
 */
@Parcelize
class StoredSource(private val storedMetadata: @RawValue Map<String, Any>) : Source {
    override fun getMetadata(): Map<String, Any> = storedMetadata

    override fun toString(): String = "StoredSource$storedMetadata"
}

/**
 * Rebuilds a Source from stored metadata; null when there is nothing to rebuild it from.
 */
fun create(metadata: Map<String, Any>): Source? =
    if (metadata.isEmpty()) null else StoredSource(LinkedHashMap(metadata))
