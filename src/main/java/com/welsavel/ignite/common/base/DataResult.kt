/*
 * Wraps an outcome as Success with data or Failure with a DataError; onSuccess and onFailure run
 * their action only for the matching case and return this, so they can be chained.
 */
package com.welsavel.ignite.common.base

/**
 * Returns object or custom error.
 */
sealed class DataResult<out T> {

    data class Success<out T>(val data: T) : DataResult<T>()
    data class Failure(val error: DataError) : DataResult<Nothing>()

    /**
     * This is null for a Failure and also for a Success holding null.
     */
    val successDataOrNull
        get() = (this as? Success)?.data

    val errorOrNull
        get() = (this as? Failure)?.error

    fun onSuccess(action: (T) -> Unit): DataResult<T> {
        if (this is Success) action(data)
        return this
    }

    fun onFailure(action: (DataError) -> Unit): DataResult<T> {
        if (this is Failure) action(this.error)
        return this
    }

    override fun toString(): String = when (this) {
        is Success -> "Success[data=$data]"
        is Failure -> "Failure[exception=$error]"
    }
}
