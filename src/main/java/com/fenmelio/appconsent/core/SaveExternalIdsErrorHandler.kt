/*
 * Handles a failed external-id save by first telling every notice listener through a
 * SaveExternalIdsCachedError, then reporting a new Throwable that wraps the original as its cause.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveExternalIdsErrorHandler(
    private val common: AppConsentCommon,
    private val onError: (Throwable) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable) {
        common.noticeListeners.forEach {
            it.onError(AppConsentError.SaveExternalIdsCachedError(error))
        }
        onError(Throwable(error))
    }
}
