package com.welsavel.ignite.dl.remote

import com.welsavel.ignite.bl.models.error.ServerError
import com.welsavel.ignite.exception.NoActiveNetworkException
import com.welsavel.ignite.exception.ServiceException
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import retrofit2.Call

/**
 * Runs the call on the current thread. A non-2xx answer or an empty body throws ServiceException
 * with the HTTP status and the answer's body.
 */
fun <T> Call<T>.executeOrThrow(): T {
    val response = execute()
    if (!response.isSuccessful) {
        throw ServiceException(ServerError(response.code(), response.errorBody()?.string().orEmpty()))
    }
    return response.body() ?: throw ServiceException(ServerError(response.code(), "empty answer"))
}

/**
 * Throws NoActiveNetworkException when the device has no connection.
 */
fun ReachabilityManager.requireConnection() {
    if (!isConnected) throw NoActiveNetworkException()
}
