package com.fenmelio.appconsent.core

/** Errors handed to the notice and location listeners; the original failure is the cause. */
sealed class AppConsentError(cause: Throwable) : Exception(cause.message, cause) {
    class ConsentError(cause: Throwable) : AppConsentError(cause)
    class LoadingError(cause: Throwable) : AppConsentError(cause)
    class SaveExternalIdsCachedError(cause: Throwable) : AppConsentError(cause)
    class SaveFloatingPurposesCachedError(cause: Throwable) : AppConsentError(cause)
}
