/*
 * Passes any error raised while saving consents straight to the onError callback.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsErrorHandler(
    private val onError: (Throwable) -> Unit,
) {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable) {
        return onError(error)
    }
}
