/*
 * Builds a cold flow that emits a single DenyAll action when collected. With geolocation, it
 * carries the stored geolocation ads vendors followed by the markets vendors. Otherwise, it
 * carries no vendor list.
 */
package com.fenmelio.appconsent.core

import ac.Models

import com.fenmelio.appconsent.core.model.reducer.action.DenyAll

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun DenyAllFlow(
    withoutAccepting: Boolean,
    geolocation: Boolean,
    common: AppConsentCommon
): Flow<DenyAll> {
    return flow {
        // The type is CONTINUE_WITHOUT_ACCEPTING only when withoutAccepting is true, otherwise
        // null.
        val type = if (withoutAccepting) Models.Consent.EnumConsentType.CONTINUE_WITHOUT_ACCEPTING else null
        emit(
            if (geolocation) {
                // Geolocation denial targets the geolocation ads and markets vendors
                val state = common.stateDao.state
                // A missing state or vendor list adds nothing, so the list may be empty; ads [1,
                // 2] and markets [3] give [1, 2, 3].
                val list = mutableListOf<Int>()
                list.addAll(state?.vendorList?.geolocAds ?: emptyList())
                list.addAll(
                    state?.vendorList?.geolocMarkets ?: emptyList()
                )
                DenyAll(vendors = list, type = type)
            } else {
                DenyAll(type = type)
            }
        )
    }
}
