/*
 * Builds a cold flow that, on each collection, emits every iab id key of the status map in the
 * map's iteration order.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Notice
import kotlinx.coroutines.flow.flow

internal class SetConsentableConsentsMapper(private val map: Map<Int, ConsentStatus>) {
    suspend operator fun invoke(notice: Notice) = flow {
        map.keys.forEach {
            emit(it)
        }
    }
}
