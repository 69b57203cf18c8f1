package com.welsavel.ignite.cl.endpoint

import com.welsavel.ignite.common.extensions.logError

/**
 * Base of the AIDL endpoints. Each binder call runs its body through [execute], so an exception
 * of one request is logged and does not reach the binder thread.
 */
open class BaseIgniteApiEndpoint {

    /**
     * Runs the block and returns its value, or null when it threw.
     */
    fun <T> execute(block: () -> T): T? = try {
        block()
    } catch (exception: Exception) {
        logError("request failed", exception, "AIDL")
        null
    }
}
