/*
 * Serves the notice configuration from device storage, or fetches it from the consent server and
 * stores each one received before passing it on.
 */
package com.fenmelio.appconsent.core.provider

import com.fenmelio.appconsent.core.dao.ConfigurationDao
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.repository.ConsentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

/** The notice configuration: the stored one, or a new one from the consent server (then stored). */
interface ConfigurationProvider {
    fun getConfiguration(apiURL: String, forceReload: Boolean): Flow<Configuration>
}

internal class CachedConfigurationProvider(
    private val configurationDao: ConfigurationDao,
    private val consentRepository: ConsentRepository
) : ConfigurationProvider {
    /**
     * Cold flow: storage is read at each collection, not at call time.
     */
    override fun getConfiguration(apiURL: String, forceReload: Boolean): Flow<Configuration> = flow {
        val cached = if (forceReload) null else configurationDao.configuration
        // When nothing is stored, or forceReload is set, the server is asked, and saving in onEach
        // happens before the value goes downstream.
        if (cached != null) emit(cached)
        else emitAll(consentRepository.getConfiguration(apiURL).onEach { configurationDao.save(it) })
    }
}
