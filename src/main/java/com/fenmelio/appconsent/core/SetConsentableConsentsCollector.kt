/*
 * Calls onDone once per emitted value and ignores the Boolean itself.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SetConsentableConsentsCollector(private val onDone: () -> Unit) :
    FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onDone()
    }
}
