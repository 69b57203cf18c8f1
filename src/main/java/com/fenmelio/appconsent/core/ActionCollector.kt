/*
 * Runs the stored action once for each emitted Boolean, ignoring the value itself.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class ActionCollector(private val action: () -> Unit) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        action()
    }
}
