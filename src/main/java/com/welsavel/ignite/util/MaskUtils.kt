package com.welsavel.ignite.util

/**
 * True when every bit of value is also set in mask, i.e. masking value with mask leaves it as it
 * is. Example: IsUnchangedByMask(16, 624) is true, IsUnchangedByMask(2, 624) is false.
 */
@Suppress("FunctionName")
fun IsUnchangedByMask(value: Int, mask: Int): Boolean = value and mask == value

/** The bits of value outside mask: value AND NOT mask. 0 means value uses only bits of mask. */
fun invAndMask(mask: Int, value: Int): Int = mask.inv() and value
