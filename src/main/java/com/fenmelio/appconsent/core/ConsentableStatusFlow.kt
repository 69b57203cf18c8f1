/*
 * Maps each reducer state from the source flow to the Boolean returned by saving it through the
 * shared state DAO.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConsentableStatusFlow(
    private val source: Flow<State>,
    private val common: AppConsentCommon
) : Flow<Boolean> {
    /**
     * Each collection re-collects the source, and every state is saved and emitted before the next
     * one is taken.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Saves every new state and emits whether saving succeeded
        source.collect(object : FlowCollector<State> {
            override suspend fun emit(value: State) {
                collector.emit(common.stateDao.save(value))
            }
        })
    }
}
