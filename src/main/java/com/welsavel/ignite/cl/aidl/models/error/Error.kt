package com.welsavel.ignite.cl.aidl.models.error

/**
 * Error reply: a code from EndpointsErrorMapper and the endpoints, and its text.
 */
open class Error(val code: Int, val message: String) {
    override fun toString(): String = "Error(code=$code, message=$message)"
}
