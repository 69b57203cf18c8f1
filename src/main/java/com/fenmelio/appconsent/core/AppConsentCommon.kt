package com.fenmelio.appconsent.core

import android.content.Context
import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.provider.ConsentProvider
import com.fenmelio.appconsent.core.provider.UserProvider
import com.fenmelio.appconsent.core.repository.ConsentRepository
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.action.AllowAll
import com.fenmelio.appconsent.core.model.reducer.action.SetConsentableStatus
import com.fenmelio.appconsent.core.model.reducer.reduce
import com.fenmelio.appconsent.core.util.toConsent
import com.fenmelio.appconsent.core.util.consentables

import ac.AcError
import ac.Api
import ac.Models

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Class reference for common behaviour
 */
class AppConsentCommon(
    internal val apiURL: String,
    internal val scope: CoroutineScope,
    internal var coroutineJob: Job,
    val stateDao: StateDao,
    private val userProvider: UserProvider,
    internal val consentProvider: ConsentProvider,
    internal val consentRepository: ConsentRepository,
    internal val context: Context,
    internal val onReady: () -> Unit
) {

    /**
     * Both listener sets must be assigned before ConsentErrorNotifier runs, otherwise reading them
     * throws.
     */
    internal lateinit var noticeListeners: Set<AppConsentNoticeListener>
    internal lateinit var locationListeners: Set<AppConsentLocationListener>

    /**
     * The state the listeners were last told about; setting a different one tells them (StateObserver).
     */
    internal var state: State by StateObserver(stateDao.state, this)

    /** The consentables of the stored notice with the stored choices */
    internal val consentablesInCache: List<Consentable>
        get() = stateDao.state.consentables

    /** Stores the consentable's new status (an unknown id changes nothing); emits whether it was stored */
    internal fun setConsentableStatus(id: Int, status: ConsentStatus): Flow<Boolean> =
        ConsentableStatusFlow(flow { emit(stateDao.state.reduce(SetConsentableStatus(id, status))) }, this)

    /**
     * Sends the stored choices to the consent server as given now for the notice in force, then stores them so; emits
     * true then. With updateState the state is reloaded afterwards, which tells the listeners.
     */
    internal fun saveConsents(updateState: Boolean): Flow<Boolean> = SaveConsentsFlow(flow {
        val current = stateDao.state
        val cmpHash = current.vendorList?.configuration?.cmpHash ?: throw IllegalStateException("No notice loaded")
        val given = current.copy(cmpHash = cmpHash, givenAt = System.currentTimeMillis(), type = current.type ?: Models.Consent.EnumConsentType.CUSTOM)
        val reply = consentRepository.saveConsents(apiURL, given.toConsent(consentProvider.externalIds)).first()
        if (reply != AcError.ErrorResponse.getDefaultInstance()) throw IOException(reply.description)
        userProvider.cmpHash = cmpHash
        consentProvider.needToUpdate = false
        emit(stateDao.save(given))
    }, updateState, this)

    /**
     * Ask the API for the current configuration and compare its hash with the saved one
     * @param onError on error callback, return Error Throwable
     * @param onResult called with whether the user has to update his consents
     */
    internal fun checkForUpdate(onError: (Throwable) -> Unit = ThrowableNoop, onResult: (Boolean) -> Unit = BooleanConsumer) =
        scope.launch(Default + coroutineJob) {
            // The saved hash is read once at launch, so the reply is compared with the value held
            // before the request began.
            val cmpHash = userProvider.cmpHash
            // The catch only handles errors from the request flow; an exception thrown by onResult
            // inside collect is not routed to onError.
            UpdateCheckFunction(this@AppConsentCommon).invoke()
                .catch { UpdateErrorHandler(onError).invoke(this, it) }
                .collect(UpdateHashCollector(cmpHash, this@AppConsentCommon, onResult))
        }

    /**
     * Return whether it's necessary to have just update or new user parameters
     */
    fun needUserConsents() = userProvider.needUserConsents

    /**
     * Generate AllowAll flow to reset all data with the accept all data
     * @param withGeolocation value to detect if geolocation should be added to the allow all data or not
     */
    fun allowAll(withGeolocation: Boolean) = flow<AllowAll> { AllowAllCollector(withGeolocation, this@AppConsentCommon).collect(this) }

    /**
     * Save each state of the given flow and emit whether it was saved
     */
    fun acceptAll(flow: Flow<State>) = AcceptAllFlow(flow, this)

    /**
     * Compare each adId with the saved user id, clear the consents and store the new id when it changed
     */
    fun checkAdId(adIdFlow: Flow<String>): Flow<Unit> = CheckAdIdFlow(adIdFlow, this)

    /** Boolean callback that does nothing */
    object BooleanConsumer : (Boolean) -> Unit {
        override fun invoke(value: Boolean) {}
    }

    /** Error callback that does nothing */
    object NotNullThrowableChecker : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {}
    }

    class AcceptAllFlow(private val flow: Flow<State>, private val common: AppConsentCommon) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(AcceptAllCollector(collector, common))
    }

    internal class AcceptAllCollector(private val collector: FlowCollector<Boolean>, private val common: AppConsentCommon) : FlowCollector<State> {
        /**
         * Each state is saved in arrival order and its save result is passed downstream.
         */
        override suspend fun emit(value: State) = collector.emit(common.stateDao.save(value))
    }

    internal class AllowAllCollector(private val withGeolocation: Boolean, private val common: AppConsentCommon) {
        suspend fun collect(collector: FlowCollector<AllowAll>) =
            collector.emit(if (withGeolocation) {
                val state = common.stateDao.state
                val ids = mutableListOf<Int>().apply {
                    // A missing state or vendor list adds nothing; ad ids come before market ids
                    // and duplicates are kept.
                    addAll(state?.vendorList?.geolocAds ?: emptyList())
                    addAll(state?.vendorList?.geolocMarkets ?: emptyList())
                }
                AllowAll(ids)
            } else AllowAll())
    }

    internal class UpdateCheckFunction(private val common: AppConsentCommon) {
        suspend operator fun invoke(defaultLanguage: Boolean = false) = common.consentRepository.checkForUpdate(common.apiURL)
    }

    internal class UpdateErrorHandler(private val onError: (Throwable) -> Unit) : ((FlowCollector<Api.HelloReply>, Throwable) -> Unit) {
        /**
         * Nothing is emitted here, so after an error onResult is never called.
         */
        override fun invoke(collector: FlowCollector<Api.HelloReply>, throwable: Throwable) = onError(throwable)
    }

    internal class UpdateHashCollector(private val cmpHash: String, private val common: AppConsentCommon, private val onResult: ((Boolean) -> Unit)) : FlowCollector<Api.HelloReply> {
        override suspend fun emit(value: Api.HelloReply) {
            // For example, a saved hash "a" and a reply hash "b" give true; equal hashes give true
            // only when user consents are still needed.
            val newNeedToUpdate = value.cmpHash != cmpHash || common.needUserConsents()
            // The flag is stored before onResult runs, so the callback already sees the updated
            // provider.
            common.consentProvider.needToUpdate = newNeedToUpdate
            onResult(newNeedToUpdate)
        }
    }

    internal class CheckAdIdFlow(private val flow: Flow<String>, private val common: AppConsentCommon) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) = flow.collect(CheckAdIdCollector(collector, common))
    }

    internal class CheckAdIdCollector(private val collector: FlowCollector<Unit>, private val common: AppConsentCommon) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            val userId = common.userProvider.getUserId()
            // A blank saved id only takes the new value and keeps existing consents; a different
            // non-blank id clears consents before it is stored; an equal id changes nothing.
            if (userId.isBlank()) common.userProvider.setUserId(value)
            else if (userId != value) {
                common.consentProvider.clearConsents()
                common.userProvider.setUserId(value)
            }
            // One Unit is emitted for every incoming adId, whether or not anything changed.
            collector.emit(Unit)
        }

    }

    /** Callback that does nothing */
    object NoOpCallback : () -> Unit {
        override fun invoke() {}
    }

    /** Action that does nothing */
    object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    /** Error callback that does nothing, also accepts a missing error */
    object ThrowableChecker : (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {}
    }

    /** Error callback that does nothing */
    object ThrowableNoop : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {}
    }

    class ConsentErrorNotifier(private val common: AppConsentCommon, private val throwable: Throwable) {
        fun notifyErrors() {
            common.noticeListeners.forEach { it.onError(AppConsentError.ConsentError(throwable)) }
            // Notice listeners are always told; location listeners only when some consentable is a
            // geolocation one.
            if (common.stateDao.state.consentables.any { it.isGeolocation }) common.locationListeners.forEach { it.onError(AppConsentError.ConsentError(throwable)) }
        }
    }

}
