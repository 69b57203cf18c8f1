/*
 * Passes each Boolean through unchanged; when updateState is true it first copies stateDao.state
 * into common.state, before the downstream collector runs.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsMapCollector(
    private val collector: FlowCollector<Boolean>,
    private val updateState: Boolean,
    private val common: AppConsentCommon
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (updateState) {
            common.state = common.stateDao.state
        }
        collector.emit(value)
    }
}
