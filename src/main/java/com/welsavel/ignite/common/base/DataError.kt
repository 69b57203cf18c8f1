/*
 * Defines a closed hierarchy of error values, each carrying a message string, that
 * DataResult.Failure wraps. Network failures extend NetworkError and add a numeric code.
 * Validation failures are grouped under the sealed ValidationError, so a when over them can be
 * exhaustive. Objects are singletons with fixed messages, while classes take their message per
 * instance.
 */
package com.welsavel.ignite.common.base

/**
 * Custom error implementations.
 */
sealed class DataError(val message: String) {

    /**
     * This class is open so subtypes can fix their own code; built directly with no arguments, its
     * code is -1 and its message is empty.
     */
    open class NetworkError(val code: Int = -1, message: String = "") : DataError(message)

    object NoActiveNetworkError :
        NetworkError(8, "No Internet Connection")

    class PolicyServiceError(code: Int, message: String) : NetworkError(code, message)

    class UnknownError(message: String) : DataError(message)

    class AuthenticationFailedError(message: String) : DataError(message)

    object SessionExpiredError : DataError("Session is expired")

    /**
     * Messages default to empty; only the two authentication objects supply text.
     */
    sealed class ValidationError(message: String = "") : DataError(message) {
        object WrongUriError : ValidationError()
        object WrongTaskIdError : ValidationError()
        object WrongPackageNameError : ValidationError()
        object WrongAppIdError : ValidationError()
        object AuthenticationFailedWrongToken : ValidationError("Authentication Failed")
        object AuthenticationFailedWrongPackageNameError : ValidationError("Authentication Failed: Package name is null, empty or has wrong format")
    }

    object TaskOwnerError : DataError("")

    object NoTaskInfoError : DataError("Task does not exist")
    object ParentalControlInstallationError : DataError("Installation failed due to parental controls")
    object ApksInfoError : DataError("File is invalid")
    object AppAlreadyInstalledError : DataError("App already installed")
    object ThereIsNoDetailsOfApplication : DataError("")
    object LaunchError : DataError("Wrong package name")
    object DownloadCancelledError : DataError("Download is cancelled")
    object InsufficientStorageError : DataError("Insufficient storage")

    object DownloadAppError : DataError("Download failed")

    object InstallAppError : DataError("Installation failed")

    object OneDTIDNotAvailableError : DataError("ONEDTID retrieval failed: DTID not available/null/empty")

}
