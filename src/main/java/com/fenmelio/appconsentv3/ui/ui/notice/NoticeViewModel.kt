package com.fenmelio.appconsentv3.ui.ui.notice

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Notice
import com.fenmelio.appconsentv3.ui.model.Response
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Notice loading and the choices of the notice screens that are not accept all / refuse all.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class NoticeViewModel(private val appConsentCore: AppConsentCore) : ViewModel() {

    /** Loading, then the notice (once per notice the core delivers), or the error. */
    fun getNotice(forceReload: Boolean): LiveData<Response<Notice>> = respond(appConsentCore.getNotice(forceReload))

    /** Sends the statuses set so far (configure screen) to the server. */
    fun saveConsents(): LiveData<Response<Boolean>> = respond(appConsentCore.saveConsents())

    /** Refuses everything (geolocation purposes aside), recorded as continuing without accepting, and sends it. */
    fun continueWithoutAccepting(): LiveData<Response<Boolean>> = respond(
        appConsentCore.refuseAll(withoutAccepting = true, allowTracking = false)
            .flatMapConcat { appConsentCore.saveConsents() }
    )

    /**
     * Allows or refuses every geolocation purpose of the notice (the other choices stay as they
     * are), and sends the choices to the server.
     */
    fun saveGeolocation(allowed: Boolean): LiveData<Response<Boolean>> {
        val status = if (allowed) ConsentStatus.ALLOWED else ConsentStatus.DISALLOWED
        val common = appConsentCore.common
        return respond(flow {
            common.consentablesInCache.filter { it.isGeolocation }.forEach {
                common.setConsentableStatus(it.id, status).collect()
            }
            emitAll(appConsentCore.saveConsents())
        })
    }

    private fun <T> respond(flow: Flow<T>): LiveData<Response<T>> = liveData {
        emit(Response.Loading())
        flow.map<T, Response<T>> { Response.Success(it) }
            .catch { emit(Response.Error(it)) }
            .collect { emit(it) }
    }
}
