package com.welsavel.ignite.logger.pii

/**
 * The personal values (device ids, subscriber ids, phone numbers, advertising id, ...) that must
 * not appear in a log copy that leaves the device. Blank values are ignored.
 */
class PiiData(values: Collection<String?>) {

    constructor(vararg values: String?) : this(values.toList())

    /** The values to erase, longest first so that a value containing another is erased whole. */
    val values: List<String> = values.filterNotNull().filter { it.isNotBlank() }.distinct()
        .sortedByDescending { it.length }
}
