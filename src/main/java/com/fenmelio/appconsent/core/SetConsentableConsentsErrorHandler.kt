/*
 * Passes errors from setting consentable consents unchanged to the onError callback.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SetConsentableConsentsErrorHandler(
    private val onError: (Throwable) -> Unit,
) {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable) {
        onError(error)
    }
}
