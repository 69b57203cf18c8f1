/*
 * Exception whose default message says DTID retrieval failed because the value was unavailable,
 * null or empty.
 */
package com.welsavel.ignite.exception

class OneDTIDNotAvailableException @JvmOverloads constructor(
  message: String = "ONEDTID retrieval failed: DTID not available/null/empty"
) : Exception(
  message
)
