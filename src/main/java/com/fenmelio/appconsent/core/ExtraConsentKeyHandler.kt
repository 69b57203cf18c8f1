/*
 * For one extra key, looks up the matching cached consentable and sets its status from the map,
 * then saves consents when that key is the map's last.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat

@OptIn(ExperimentalCoroutinesApi::class)
internal class ExtraConsentKeyHandler(
    private val common: AppConsentCommon,
    private val statuses: Map<String, ConsentStatus>
) : suspend (String) -> Flow<Boolean> {
    override suspend fun invoke(key: String): Flow<Boolean> {
        // With no cached consentable for this extra id, -1 is passed on as the id.
        val id = common.consentablesInCache.firstOrNull { it.extraId == key }?.id ?: -1
        // A key absent from the map gets UNDEFINED.
        val status = statuses[key] ?: ConsentStatus.UNDEFINED
        // Consents are saved once, after the last key has been applied
        return common.setConsentableStatus(id, status).flatMapConcat {
            // last() follows the map's iteration order and throws NoSuchElementException on an
            // empty map.
            if (key == statuses.keys.last()) common.saveConsents(false) else emptyFlow()
        }
    }
}
