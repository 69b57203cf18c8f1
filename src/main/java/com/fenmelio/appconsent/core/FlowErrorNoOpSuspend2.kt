/*
 * Discards the throwable and returns Unit; the collector gets nothing.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Unit>.noOpFlowError(e: Throwable) = Unit
