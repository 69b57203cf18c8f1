/*
 * Callback interface for a save's outcome: a success flag, or the failure.
 */
package com.fenmelio.appconsent.core.listener

interface AppConsentSaveCallback {
    fun onResult(success: Boolean)
    fun onError(error: Throwable)
}
