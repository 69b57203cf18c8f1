/*
 * Reports a loading failure: notice listeners are notified first, each with a LoadingError
 * wrapping the throwable. Location listeners then get the same kind of error only if at least one
 * consentable in the list is a geolocation one, so an empty list notifies only notice listeners.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Consentable

class LoadingErrorNotifier(
    private val common: AppConsentCommon,
    private val consentables: List<Consentable>,
    private val throwable: Throwable
) {

    fun notifyListeners() {
        common.noticeListeners.forEach {
            it.onError(AppConsentError.LoadingError(throwable))
        }

        // Location listeners are only told when a geolocation consentable is involved
        if (consentables.isNotEmpty() && consentables.any { it.isGeolocation }) {
            common.locationListeners.forEach {
                it.onError(AppConsentError.LoadingError(throwable))
            }
        }
    }
}
