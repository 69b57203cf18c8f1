/*
 * Lets a theme collector receive configurations: each emitted Configuration is converted with
 * toRemoteTheme and passed downstream, suspending until the downstream emit returns.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.util.toRemoteTheme

import kotlinx.coroutines.flow.FlowCollector

class AssetThemeCollector(private val collector: FlowCollector<RemoteTheme>) : FlowCollector<Configuration> {
    override suspend fun emit(value: Configuration) {
        collector.emit(value.toRemoteTheme())
    }
}
