/*
 * Terminal collector that hands every Boolean result of a consent save to the onResult callback.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsResultCollector(private val onResult: (Boolean) -> Unit) :
    FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onResult(value)
    }
}
