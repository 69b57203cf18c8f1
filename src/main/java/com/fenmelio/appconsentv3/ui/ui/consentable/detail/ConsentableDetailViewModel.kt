package com.fenmelio.appconsentv3.ui.ui.consentable.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.core.VendorStatusFlow
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsentv3.ui.model.Response
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The purpose detail screen's link to the core: the consentable from the loaded notice, and the
 * status changes the user makes there (stored by the core, sent with the next save).
 */
class ConsentableDetailViewModel(private val appConsentCore: AppConsentCore) : ViewModel() {

    private val common = appConsentCore.common

    fun getConsentable(id: Int, type: ConsentableType): Consentable =
        common.consentablesInCache.first { it.id == id && it.type == type }

    fun setConsentableStatus(id: Int, type: ConsentableType, status: ConsentStatus): LiveData<Response<*>> =
        respond(common.setConsentableStatus(id, status))

    /**
     * Rejecting the legitimate-interest vendors of the consentable stores them as disallowed;
     * withdrawing the rejection stores them as allowed.
     */
    fun rejectLITVendors(id: Int, type: ConsentableType, isRejected: Boolean): LiveData<Response<*>> {
        val status = if (isRejected) ConsentStatus.DISALLOWED else ConsentStatus.ALLOWED
        val vendorIds = getConsentable(id, type).vendors.filter { it.isLegVendor }.map { it.id }
        return respond(VendorStatusFlow(flow {
            val state = common.stateDao.state
            emit(state.copy(vendorStatus = state.vendorStatus + vendorIds.associateWith { status }))
        }, common))
    }

    private fun respond(flow: Flow<*>): LiveData<Response<*>> = liveData {
        emit(Response.Loading<Any?>())
        flow.map<Any?, Response<*>> { Response.Success(it) }
            .catch { emit(Response.Error<Any?>(it)) }
            .collect { emit(it) }
    }
}
