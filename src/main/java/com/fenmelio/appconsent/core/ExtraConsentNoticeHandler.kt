/*
 * Ignores the selected notice and emits each key of the statuses map in the map's iteration order.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Notice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class ExtraConsentNoticeHandler(
    private val statuses: Map<String, ConsentStatus>
) : suspend (Notice) -> Flow<String> {
    /**
     * Cold flow: each collection restarts from the first key.
     */
    override suspend fun invoke(selected: Notice) = flow {
        for (key in statuses.keys)
            emit(key)
    }
}
