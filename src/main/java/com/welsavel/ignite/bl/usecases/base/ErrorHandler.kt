/*
 * Maps each throwable from the layers below to a DataError after logging it. Known exception types
 * map to fixed errors, and a DataErrorException carries its own. A ServiceException splits on its
 * HTTP code. Everything else falls back to NetworkError for IOException or to UnknownError.
 */
package com.welsavel.ignite.bl.usecases.base

import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.extensions.logError
import com.welsavel.ignite.exception.ApksInfoException
import com.welsavel.ignite.exception.FileInfoException
import com.welsavel.ignite.exception.NoActiveNetworkException
import com.welsavel.ignite.exception.OneDTIDNotAvailableException
import com.welsavel.ignite.exception.ServiceException
import com.welsavel.ignite.exception.TaskOwnerException
import com.welsavel.ignite.packagemanagement.AppAlreadyInstalledException
import com.welsavel.ignite.packagemanagement.InsufficientStorageException
import com.welsavel.ignite.packagemanagement.TraversalVulnerabilityFileNameException
import java.io.IOException
import javax.inject.Inject

/**
 * Names the DataError of a failure thrown below the use cases.
 */
class ErrorHandler @Inject constructor() {

    fun handle(throwable: Throwable): DataError {
        // The throwable is logged before mapping, so every handled failure leaves a trace even
        // when the mapped error drops its message.
        logError("use case failed", throwable)
        // Branches match in order, so a type listed before IOException or the final else wins over
        // them even if it extends them. UnknownError falls back to the class's simple name when
        // there is no message.
        return when (throwable) {
            is DataErrorException -> throwable.dataError
            is NoActiveNetworkException -> DataError.NoActiveNetworkError
            is OneDTIDNotAvailableException -> DataError.OneDTIDNotAvailableError
            is TaskOwnerException -> DataError.TaskOwnerError
            is ApksInfoException -> DataError.ApksInfoError
            is InsufficientStorageException -> DataError.InsufficientStorageError
            is AppAlreadyInstalledException -> DataError.AppAlreadyInstalledError
            is TraversalVulnerabilityFileNameException -> DataError.ValidationError.WrongUriError
            is FileInfoException -> DataError.UnknownError(throwable.message.orEmpty())
            is ServiceException -> when (throwable.serverError.code) {
                // A 401 from the policy service becomes SessionExpiredError. Any other code, for
                // example 403, becomes PolicyServiceError(403, message).
                HTTP_UNAUTHORIZED -> DataError.SessionExpiredError
                else -> DataError.PolicyServiceError(throwable.serverError.code, throwable.serverError.message)
            }
            is IOException -> DataError.NetworkError(message = throwable.message.orEmpty())
            else -> DataError.UnknownError(throwable.message ?: throwable.javaClass.simpleName)
        }
    }

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
    }
}
