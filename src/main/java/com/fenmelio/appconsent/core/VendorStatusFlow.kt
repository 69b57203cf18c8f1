/*
 * Turns each reducer state from the source into the Boolean result of saving it with the shared
 * state DAO.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VendorStatusFlow(
    private val source: Flow<State>,
    private val common: AppConsentCommon
) : Flow<Boolean> {
    /**
     * Any exception from the source or from save reaches the caller of collect.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(object : FlowCollector<State> {
            override suspend fun emit(value: State) {
                collector.emit(common.stateDao.save(value))
            }
        })
    }

}
