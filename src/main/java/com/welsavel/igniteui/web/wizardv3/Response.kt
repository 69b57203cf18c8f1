package com.welsavel.igniteui.web.wizardv3

/**
 * State of a request or a page load: still running, failed with an [Error], or done with its data.
 */
sealed class Response<out T> {
    object Progress : Response<Nothing>()

    data class Failure(val error: Error) : Response<Nothing>()

    data class Success<out T>(val data: T) : Response<T>()
}
