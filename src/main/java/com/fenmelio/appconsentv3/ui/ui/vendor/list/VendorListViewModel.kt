/*
 * Exposes the core's vendors and looks up one consentable by id in the core's notice. The lookup
 * is streamed as LiveData that starts at Loading and then follows the notice flow.
 */
package com.fenmelio.appconsentv3.ui.ui.vendor.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsentv3.ui.model.Response
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map

class VendorListViewModel(
    appConsentCore: AppConsentCore
) : ViewModel() {

    @Suppress("MemberVisibilityCanBePrivate")
    val core: AppConsentCore = appConsentCore

    fun getVendors(): List<Vendor> = core.vendors

    /**
     * Each notice the flow yields gives one response: Success if a consentable has the matching
     * id, otherwise Error. Failures upstream in the notice flow are turned into Error too.
     */
    fun getConsentable(id: Int): LiveData<Response<Consentable>> = liveData {
        emit(Response.Loading())
        core.getNotice(true)
            .map { notice -> notice.consentables.firstOrNull { it.id == id } }
            .catch { emit(Response.Error(it)) }
            .collect {
                if (it != null) {
                    emit(Response.Success(it))
                } else {
                    // A missing id becomes an Error rather than a null Success, so observers only
                    // ever see a non-null consentable.
                    emit(Response.Error(IllegalArgumentException("Consentable not found")))
                }
            }
    }
}
