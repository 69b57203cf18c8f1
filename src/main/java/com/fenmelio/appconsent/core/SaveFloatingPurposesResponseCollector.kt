/*
 * Turns the error response from saving floating purposes into callbacks, where a response equal to
 * the default instance means success.
 */
package com.fenmelio.appconsent.core

import ac.AcError
import kotlinx.coroutines.flow.FlowCollector

internal class SaveFloatingPurposesResponseCollector(
    private val common: AppConsentCommon,
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit,
) : FlowCollector<AcError.ErrorResponse> {
    override suspend fun emit(value: AcError.ErrorResponse) {
        if (value == AcError.ErrorResponse.getDefaultInstance()) {
            // Runs only on success and before onSuccess, so the consent provider is cleared before
            // the caller hears of it.
            common.consentProvider.clearSaveFloatingTime()
            onSuccess()
        } else {
            onError(Throwable(value.description))
        }
    }
}
