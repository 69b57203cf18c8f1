/*
 * For every emitted Unit, invokes onReady from AppConsentCommon first and then the supplied
 * callback, each time.
 */
package com.fenmelio.appconsent.core

import kotlinx.coroutines.flow.FlowCollector

private class InitCoreFlowCollector(
    private val common: AppConsentCommon,
    private val callback: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        common.onReady.invoke()
        callback()
    }
}
