/*
 * Runs the "accept all" and "refuse all" consent actions: each one reloads the notice, applies the
 * choice through AppConsentCore, saves the consents, and reports Loading, then Success or Error,
 * on its own LiveData. The two actions share only the core instance, and observers read the
 * results through getAcceptAll and getRefuseAll.
 */
package com.fenmelio.appconsentv3.ui.ui.introduction

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsentv3.ui.model.Response

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat

class IntroductionViewModel(private val appConsentCore: AppConsentCore) : ViewModel() {

    private val acceptAllMutable: MutableLiveData<Response<Boolean>> = MutableLiveData()
    private val acceptAllLiveData: LiveData<Response<Boolean>> = acceptAllMutable

    private val refuseAllMutable: MutableLiveData<Response<Boolean>> = MutableLiveData()
    private val refuseAllLiveData: LiveData<Response<Boolean>> = refuseAllMutable

    fun acceptAll(value: Boolean = false) {
        viewModelScope.launch {
            acceptAllMutable.value = Response.Loading()
            // With forceReload = true, every call fetches the notice again. flatMapConcat keeps
            // the steps in order, so saveConsents starts only after acceptAll emits.
            appConsentCore.getNotice(forceReload = true)
                .flatMapConcat {
                    appConsentCore.acceptAll(value)
                }
                .flatMapConcat {
                    appConsentCore.saveConsents()
                }
                .catch {
                    acceptAllMutable.value = Response.Error(it)
                }
                .collect {
                    acceptAllMutable.value = Response.Success(it)
                }
        }
    }

    fun getAcceptAll(): LiveData<Response<Boolean>> {
        return acceptAllLiveData
    }

    fun getRefuseAll(): LiveData<Response<Boolean>> {
        return refuseAllLiveData
    }

    fun refuseAll(value: Boolean) {
        viewModelScope.launch {
            refuseAllMutable.value = Response.Loading()
            appConsentCore.getNotice(forceReload = true)
                .flatMapConcat {
                    // the first parameter keeps its default; the flag goes to the second one
                    appConsentCore.refuseAll(allowTracking = value)
                }
                .flatMapConcat {
                    appConsentCore.saveConsents()
                }
                .catch {
                    refuseAllMutable.value = Response.Error(it)
                }
                .collect {
                    refuseAllMutable.value = Response.Success(it)
                }
        }
    }
}
