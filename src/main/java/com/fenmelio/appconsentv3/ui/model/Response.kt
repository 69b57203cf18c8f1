package com.fenmelio.appconsentv3.ui.model

/**
 * State of a request made by a screen: still running, done with its value, or failed.
 */
sealed class Response<T> {
    class Loading<T> : Response<T>()

    data class Success<T>(val value: T) : Response<T>()

    data class Error<T>(val throwable: Throwable) : Response<T>()
}
