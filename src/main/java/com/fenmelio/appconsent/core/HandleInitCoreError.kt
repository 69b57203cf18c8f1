/*
 * Hands the caught error to onError and returns Unit, emitting nothing.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Unit>.handleInitCoreError(
    caught: Throwable,
    onError: (Throwable) -> Unit
) = onError(caught).let { Unit }
