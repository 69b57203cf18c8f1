/*
 * Callback interface for setting consentables: success without a value, or the failure.
 */
package com.fenmelio.appconsent.core.listener

interface AppConsentSetConsentableConsentsCallback {
    fun onSuccess()
    fun onError(error: Throwable)
}
