package com.fenmelio.appconsent.core.listener

import com.fenmelio.appconsent.core.AppConsentError

/** Told about the geolocation consent: the result once the geolocation purposes are set, or an error. */
interface AppConsentLocationListener {
    fun onResult(result: Boolean)
    fun onError(error: AppConsentError)
}
