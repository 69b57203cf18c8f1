/*
 * Turns the error response from saving external ids into callbacks: a response equal to the
 * default instance counts as success.
 */
package com.fenmelio.appconsent.core

import ac.AcError
import kotlinx.coroutines.flow.FlowCollector

internal class SaveExternalIdsResponseCollector(
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit

) : FlowCollector<AcError.ErrorResponse> {
    override suspend fun emit(value: AcError.ErrorResponse) {
        if (value == AcError.ErrorResponse.getDefaultInstance()) {
            onSuccess()
        } else {
            // Any other response fails, with its description as the message.
            onError(Throwable(value.description))
        }
    }
}
