/*
 * Wraps a Boolean flow so that each collection sends its values through a
 * SaveConsentsMapCollector, built from the given collector, the flag and the shared common state.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SaveConsentsFlow(
    private val flow: Flow<Boolean>,
    private val flag: Boolean,
    private val common: AppConsentCommon,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(SaveConsentsMapCollector(collector, flag, common))
    }
}
