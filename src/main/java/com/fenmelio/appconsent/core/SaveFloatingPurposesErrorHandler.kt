/*
 * Handles a failed floating-purpose save by first telling every notice listener through a
 * SaveFloatingPurposesCachedError, then passing the original error on unchanged.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveFloatingPurposesErrorHandler(
    private val common: AppConsentCommon,
    private val onError: (Throwable) -> Unit,
) {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable) {
        common.noticeListeners.forEach {
            it.onError(AppConsentError.SaveFloatingPurposesCachedError(error))
        }
        onError(error)
    }
}
