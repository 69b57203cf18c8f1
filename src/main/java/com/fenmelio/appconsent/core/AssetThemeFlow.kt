/*
 * Exposes a configuration flow as a theme flow; nothing runs until collect is called, and each
 * collect call collects the source again through a new AssetThemeCollector.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.Configuration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AssetThemeFlow(private val source: Flow<Configuration>) : Flow<RemoteTheme> {
    override suspend fun collect(collector: FlowCollector<RemoteTheme>) {
        source.collect(AssetThemeCollector(collector))
    }
}
