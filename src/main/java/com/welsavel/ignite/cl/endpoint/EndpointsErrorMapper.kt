/*
 * Each map function handles one kind of request by matching the DataError subtype. Any type a
 * function does not list goes to mapCommonError, which gives 8 for network errors and 2 for
 * everything else. The same error can therefore get different codes: WrongPackageNameError is 10
 * for inventory but 7 for install tasks. The mapper keeps no state.
 */
package com.welsavel.ignite.cl.endpoint

import com.welsavel.ignite.cl.aidl.models.error.Error
import com.welsavel.ignite.common.base.DataError
import javax.inject.Inject

/**
 * Turns business-layer errors into the codes partner apps receive. Codes used by the endpoints:
 * 2 request failed, 3 download, 4 install, 5 storage, 6 already installed, 7 wrong app id,
 * 8 network, 9 wrong task id, 10 authentication failed, 11 not allowed, 12 task owner,
 * 13 session expired, 14 wrong URI, 20 APK info, 21 cancelled, 22 file install not cancellable,
 * 23 parental control.
 */
class EndpointsErrorMapper @Inject constructor() {

    /**
     * Session expiry gives 13 and the three authentication failures give 10; a policy service
     * error is split by its HTTP code.
     */
    fun mapPolicyDecisionError(error: DataError): Error = when (error) {
        is DataError.SessionExpiredError -> Error(CODE_SESSION_EXPIRED, error.message)
        is DataError.ValidationError.AuthenticationFailedWrongToken,
        is DataError.ValidationError.AuthenticationFailedWrongPackageNameError,
        is DataError.AuthenticationFailedError -> Error(CODE_AUTHENTICATION_FAILED, error.message)
        is DataError.PolicyServiceError -> if (error.code == HTTP_FORBIDDEN) {
            // Only status 403 counts as a refusal: it becomes 11, with the message prefixed.
            Error(CODE_NOT_ALLOWED, "Not allowed: ${error.message}")
        } else {
            // Any other status, e.g. 500, is reported as network error 8.
            Error(CODE_NETWORK, "Network error: ${error.message}")
        }
        else -> mapCommonError(error)
    }

    fun mapInventoryError(error: DataError): Error = when (error) {
        is DataError.SessionExpiredError -> Error(CODE_SESSION_EXPIRED, error.message)
        is DataError.ValidationError.WrongPackageNameError -> Error(CODE_AUTHENTICATION_FAILED, "Wrong caller package name")
        else -> mapCommonError(error)
    }

    /**
     * Storage and APK info failures get 5 and 20 in this mapper only.
     */
    fun mapGetExternalFileError(error: DataError): Error = when (error) {
        is DataError.ValidationError.WrongUriError -> Error(CODE_WRONG_URI, "Wrong uri")
        is DataError.InsufficientStorageError -> Error(5, error.message)
        is DataError.ApksInfoError -> Error(20, error.message)
        else -> mapCommonError(error)
    }

    /**
     * A wrong app id and a wrong package name both yield 7 and differ only in their message.
     */
    fun mapInstallationTaskError(error: DataError): Error = when (error) {
        is DataError.TaskOwnerError -> Error(12, "Task belongs to another caller")
        is DataError.ValidationError.WrongTaskIdError -> Error(9, "Task id is not valid")
        is DataError.ValidationError.WrongAppIdError -> Error(7, "Wrong app id")
        is DataError.ValidationError.WrongPackageNameError -> Error(7, "Wrong package name")
        is DataError.ValidationError.WrongUriError -> Error(CODE_WRONG_URI, "Wrong uri")
        else -> mapCommonError(error)
    }

    /**
     * A task with no stored info is reported as code 9, like a wrong task id.
     */
    fun mapCancelError(error: DataError): Error = when (error) {
        is DataError.TaskOwnerError -> Error(12, "Task belongs to another caller")
        is DataError.ValidationError.WrongTaskIdError -> Error(9, "Task id is not valid")
        is DataError.NoTaskInfoError -> Error(9, error.message)
        else -> mapCommonError(error)
    }

    /**
     * NoActiveNetworkError keeps its message and other network errors get a prefix; anything else
     * becomes 2.
     */
    private fun mapCommonError(error: DataError): Error = when (error) {
        is DataError.NoActiveNetworkError -> Error(CODE_NETWORK, error.message)
        is DataError.NetworkError -> Error(CODE_NETWORK, "Network error: ${error.message}")
        else -> Error(2, "Request failed: ${error.message}")
    }

    companion object {
        const val CODE_NETWORK = 8
        const val CODE_AUTHENTICATION_FAILED = 10
        const val CODE_NOT_ALLOWED = 11
        const val CODE_SESSION_EXPIRED = 13
        const val CODE_WRONG_URI = 14
        private const val HTTP_FORBIDDEN = 403
    }
}
