/*
 * Wraps a State flow as a Boolean flow; each collect call collects the source through
 * RefuseAllMapCollector, which saves each State.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.fenmelio.appconsent.core.model.reducer.State

internal class RefuseAllMapFlow(
    private val flow: Flow<State>,
    private val common: AppConsentCommon
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(RefuseAllMapCollector(collector, common))
    }
}
