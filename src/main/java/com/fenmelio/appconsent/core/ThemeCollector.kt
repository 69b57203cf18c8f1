/*
 * Runs a plain callback for each RemoteTheme emitted into it, inside the collecting coroutine.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme

import kotlinx.coroutines.flow.FlowCollector

class ThemeCollector(private val action: (RemoteTheme) -> Unit) : FlowCollector<RemoteTheme> {
    override suspend fun emit(value: RemoteTheme) {
        action(value)
    }
}
