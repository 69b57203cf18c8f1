/*
 * Adapts a plain throwable callback to the shape of a flow catch action; the collector is unused,
 * so nothing is emitted on failure.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class ExtraConsentErrorHandler(
    private val handler: (Throwable) -> Unit
) : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, cause: Throwable) = handler(cause)
}
