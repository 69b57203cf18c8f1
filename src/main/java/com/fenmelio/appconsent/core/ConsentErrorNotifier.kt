/*
 * Reports a consent failure by wrapping the stored throwable in a ConsentError and delivering it
 * to each notice listener registered on the shared AppConsentCommon.
 */
package com.fenmelio.appconsent.core

class ConsentErrorNotifier(
    private val common: AppConsentCommon,
    private val throwable: Throwable
) {

    fun notifyListeners() {
        common.noticeListeners.forEach {
            it.onError(AppConsentError.ConsentError(throwable))
        }
    }
}
