package com.fenmelio.appconsent.core.listener

interface AppConsentUpdateCallback {
    /** @param updated whether the user has to give his consent again */
    fun onResult(updated: Boolean)
    fun onError(t: Throwable?)
}
