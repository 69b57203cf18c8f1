package com.welsavel.ignite.bl.models.error

/**
 * An error answer of the backend: the HTTP status and the body (or message) it came with.
 */
data class ServerError(val code: Int, val message: String)
