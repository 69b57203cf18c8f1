/*
 * Saves each State it receives through common.stateDao and forwards the Boolean that save returns
 * to the wrapped collector.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector
import com.fenmelio.appconsent.core.model.reducer.State

internal class RefuseAllMapCollector(
    private val collector: FlowCollector<Boolean>,
    private val common: AppConsentCommon
) : FlowCollector<State> {
    override suspend fun emit(value: State) {
        collector.emit(common.stateDao.save(value))
    }
}
