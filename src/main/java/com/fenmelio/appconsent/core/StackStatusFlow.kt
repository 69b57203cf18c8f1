/*
 * Saves each reducer state from the source through the shared state DAO and emits the Boolean that
 * save returns.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StackStatusFlow(
    private val source: Flow<State>,
    private val common: AppConsentCommon
) : Flow<Boolean> {
    /**
     * Collection ends when the source completes.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) = source.collect(object : FlowCollector<State> {
        override suspend fun emit(value: State) {
            collector.emit(common.stateDao.save(value))
        }
    })
}
