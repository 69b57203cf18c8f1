/*
 * Sets one consentable's status from an iab-id-to-status map and chains a consent save after the
 * map's last key.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat

internal class SetConsentableStatusMapper(
    private val common: AppConsentCommon,
    private val map: Map<Int, ConsentStatus>
) {

    suspend fun invokeWithIabId(iabId: Int): Flow<Boolean> {
        // An iab id with no matching cached consentable gives id -1.
        val id = common.consentablesInCache.firstOrNull {
            it.iabId == iabId
        }?.id ?: -1
        // Keys absent from the map fall back to UNDEFINED.
        val status = map[iabId] ?: ConsentStatus.UNDEFINED
        return common.setConsentableStatus(id, status).flatMapConcat {
            // With keys [3, 7], only iab id 7 chains saveConsents(false), and iab id 3 ends in an
            // empty flow.
            return@flatMapConcat if (iabId == map.keys.last()) common.saveConsents(false)
            else emptyFlow()
        }
    }
}
