package com.welsavel.ignite.bl

import com.welsavel.ignite.common.base.DataResult

/**
 * Receives the result of a facade call.
 */
fun interface IgniteResultCallback<T> {
    fun onDataReceived(result: DataResult<T>)
}
