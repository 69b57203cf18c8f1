package com.fenmelio.appconsent.core

import kotlinx.coroutines.CoroutineScope

/**
 * Location listeners hear only a true result; notice listeners always hear consent given.
 */
private suspend fun notifyConsentListeners(result: Boolean, common: AppConsentCommon) {
    if (result) {
        common.locationListeners.forEach { it.onResult(result) }
    }
    common.noticeListeners.forEach { it.onConsentGiven() }
}

/**
 * Started by StateObserver when the stored state changed: tells the listeners through notifyConsentListeners.
 */
internal class ConsentListenersNotifier(
    private val geolocationIsSet: Boolean,
    private val common: AppConsentCommon
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = notifyConsentListeners(geolocationIsSet, common)
}
