package com.fenmelio.appconsent.core

/**
 * Location listeners hear only a true result; notice listeners always hear consent given.
 */
private suspend fun notifyConsentListeners(result: Boolean, common: AppConsentCommon) {
    if (result) {
        common.locationListeners.forEach { it.onResult(result) }
    }
    common.noticeListeners.forEach { it.onConsentGiven() }
}
