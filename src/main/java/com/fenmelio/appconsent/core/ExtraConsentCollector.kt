/*
 * Runs the given action once for each emitted value and ignores the value itself.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class ExtraConsentCollector(
    private val action: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        action()
    }
}
