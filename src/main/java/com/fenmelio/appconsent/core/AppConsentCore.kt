package com.fenmelio.appconsent.core

import android.content.Context
import android.net.Uri
import android.util.Log
import ac.Models
import ac.Server
import com.fenmelio.appconsent.core.AppConsentCommon.BooleanConsumer
import com.fenmelio.appconsent.core.AppConsentCommon.UpdateCheckFunction
import com.fenmelio.appconsent.core.AppConsentCommon.UpdateHashCollector
import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.ExportConsentable
import com.fenmelio.appconsent.core.model.Notice
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsent.core.model.api.XChangeUserData
import com.fenmelio.appconsent.core.model.reducer.reduce
import com.fenmelio.appconsent.core.util.consentables
import com.fenmelio.appconsent.core.util.toExportConsentable
import com.fenmelio.appconsent.core.util.toRemoteTheme
import com.fenmelio.appconsent.core.util.vendors
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The consent library's core: loads the notice of the app key from the consent server, keeps the user's choices on the
 * device, sends them to the server and answers the host app's questions about them.
 * On creation it links the user id to the advertising id (clearing the consents when that id changed), asks the server
 * whether the notice changed, then calls onReady on the main thread.
 * The server's base URL is the library setting CoreInjector.apiUrl.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class AppConsentCore(
    context: Context,
    appKey: String,
    private val forceApplyGDPR: Boolean,
    onReady: () -> Unit
) {
    private val appContext: Context = context.applicationContext ?: context
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.Default)
    private val userProvider = CoreInjector.provideUserProvider(appContext)
    private val configDao = CoreInjector.provideConfigDao(appContext)
    private val configurationProvider = CoreInjector.provideConfigurationProvider(appContext)
    private val noticeListeners = CopyOnWriteArraySet<AppConsentNoticeListener>()
    private val locationListeners = CopyOnWriteArraySet<AppConsentLocationListener>()

    internal val common = AppConsentCommon(
        apiURL = CoreInjector.provideApiUrl(appContext).trimEnd('/') + "/apps/" + Uri.encode(appKey),
        scope = scope,
        coroutineJob = job,
        stateDao = CoreInjector.provideStateDao(appContext),
        userProvider = userProvider,
        consentProvider = CoreInjector.provideConsentProvider(appContext),
        consentRepository = CoreInjector.provideConsentRepository(appContext),
        context = appContext,
        onReady = onReady
    ).also {
        it.noticeListeners = noticeListeners
        it.locationListeners = locationListeners
    }

    private val xChangeProvider = XChangeProviderGetter(CoreInjector, common).invoke()
    private val xchangeRepository = XchangeRepositoryGetter(CoreInjector, common).invoke()

    init {
        if (forceApplyGDPR) userProvider.subjectToGdpr = true
        scope.launch {
            common.checkAdId(flow { emit(readUserId()) }).catch { Log.w(TAG, "Ad id check failed", it) }.collect()
            UpdateCheckFunction(common).invoke()
                .onEach { userProvider.subjectToGdpr = forceApplyGDPR || it.subjectToGdpr }
                .catch { Log.w(TAG, "Consent server not reached", it) }
                .collect(UpdateHashCollector(userProvider.cmpHash, common, BooleanConsumer))
            withContext(Dispatchers.Main) { common.onReady() }
        }
    }

    /** The advertising id when it may be used, otherwise the user id in force (a new random one the first time). */
    private fun readUserId(): String {
        val adId = try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
            info.id?.takeIf { !info.isLimitAdTrackingEnabled && it.isNotBlank() && it.any { c -> c != '0' && c != '-' } }
        } catch (e: Exception) {
            null
        }
        userProvider.adId = adId
        return adId ?: userProvider.getUserId().ifBlank { UUID.randomUUID().toString() }
    }

    private val state get() = common.stateDao.state

    private fun status(status: ConsentStatus?) = status == ConsentStatus.ALLOWED

    /** The notice: the stored one, or (when there is none or forceReload) a new one from the consent server. */
    fun getNotice(forceReload: Boolean): Flow<Notice> =
        configurationProvider.getConfiguration(common.apiURL, forceReload)
            .map { configuration -> state.let { Notice(it.consentables, it.vendors, configuration.toRemoteTheme()) } }
            .catch {
                LoadingErrorNotifier(common, common.consentablesInCache, it).notifyListeners()
                throw it
            }

    val vendors: List<Vendor>
        get() = state.vendors

    var externalIds: Map<String, String>
        get() = common.consentProvider.externalIds
        set(value) {
            common.consentProvider.externalIds = value
        }

    var xChangeUserData: XChangeUserData?
        get() = xChangeProvider.xChangeUserData
        set(value) {
            xChangeProvider.xChangeUserData = value
        }

    fun allConsentablesAllowed(): Boolean =
        state.consentables.filter { !it.isFloating && !it.isGeolocation }.let { c -> c.isNotEmpty() && c.all { status(it.status) } }

    fun allStacksAllowed(): Boolean =
        state.vendorList?.configuration?.stacksList.orEmpty().let { s -> s.isNotEmpty() && s.all { stackAllowed(it.iabId) } }

    fun allVendorsAllowed(): Boolean {
        val configuration = state.vendorList?.configuration ?: return false
        val geolocation = configuration.geolocAdsList + configuration.geolocMarketsList
        return state.vendors.filter { it.id !in geolocation }.let { v -> v.isNotEmpty() && v.all { status(it.status) } }
    }

    fun stackAllowed(stackId: Int): Boolean {
        val stack = state.vendorList?.configuration?.stacksList?.firstOrNull { it.iabId == stackId } ?: return false
        val consentables = state.consentables
        return stack.consentablesList.all { id -> status(consentables.firstOrNull { it.id == id }?.status) }
    }

    fun vendorAllowed(vendorIabId: Int): Boolean = status(state.vendors.firstOrNull { it.iabId == vendorIabId && !it.isExtraVendor }?.status)

    fun extraVendorAllowed(extraId: String): Boolean = status(state.vendors.firstOrNull { it.extraId == extraId }?.status)

    @Deprecated("Use consentableAllowed(iabId, consentableType)")
    fun consentableAllowed(iabId: Int): Boolean = consentableAllowed(iabId, ConsentableType.PURPOSE)

    fun consentableAllowed(iabId: Int, consentableType: ConsentableType): Boolean =
        status(state.consentables.firstOrNull { it.iabId == iabId && it.type == consentableType }?.status)

    fun extraConsentableAllowed(extraId: String): Boolean = status(state.consentables.firstOrNull { it.extraId == extraId }?.status)

    fun extraFloatingAllowed(extraId: String): Boolean = common.consentProvider.floatingPurposes[extraId] == true

    fun getExportConsentable(consentStatus: ConsentStatus?): List<ExportConsentable> =
        state.consentables.filter { consentStatus == null || it.status == consentStatus }.map { it.toExportConsentable() }

    fun userAcceptAll(): Boolean = state.type == Models.Consent.EnumConsentType.ACCEPT_ALL

    /** True once the user's choices were saved on the consent server and the notice did not change since. */
    fun consentGiven(): Boolean = state.givenAt > 0L && !common.consentProvider.needToUpdate

    fun geolocationConsentGiven(): Boolean =
        state.consentables.filter { it.isGeolocation }.let { g -> g.isNotEmpty() && g.all { status(it.status) } }

    fun needUserConsents(): Boolean = common.needUserConsents()

    /** True when the notice has geolocation purposes the user has not chosen for. */
    fun needUserLocationConsents(): Boolean = state.consentables.any { it.isGeolocation && it.status == ConsentStatus.UNDEFINED }

    fun isSubjectToGDPR(): Boolean = forceApplyGDPR || userProvider.subjectToGdpr

    fun getUserId(): String = userProvider.getUserId()

    fun userIdIsAdId(): Boolean = userProvider.adId?.let { it == userProvider.getUserId() } ?: false

    /** True while floating purposes set by the host app are not saved, or a floating purpose of the notice has no value. */
    fun isFloatingNeedUpdate(): Boolean {
        val floating = common.consentProvider.floatingPurposes
        return common.consentProvider.saveFloatingTime != 0L ||
            state.vendorList?.configuration?.consentablesList.orEmpty().any { it.floating && it.extraId !in floating }
    }

    fun checkForUpdate(onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        common.checkForUpdate(onError = onError, onResult = onResult)
    }

    /** Accepts everything (geolocation too when withGeolocation) and stores it; emits whether it was stored. */
    fun acceptAll(withGeolocation: Boolean): Flow<Boolean> =
        common.acceptAll(common.allowAll(withGeolocation).map { state.reduce(it) })

    /**
     * Refuses everything and stores it; emits whether it was stored.
     * @param withoutAccepting the user chose to continue without accepting
     * @param allowTracking the geolocation (tracking) purposes are refused too
     */
    fun refuseAll(withoutAccepting: Boolean = false, allowTracking: Boolean): Flow<Boolean> =
        RefuseAllMapFlow(DenyAllFlow(withoutAccepting, allowTracking, common).map { state.reduce(it) }, common)

    /** Sends the stored choices to the consent server; emits true once saved. With updateState the listeners are told. */
    fun saveConsents(updateState: Boolean = true): Flow<Boolean> = common.saveConsents(updateState)

    fun saveConsents(onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        scope.launch {
            saveConsents()
                .catch {
                    AppConsentCommon.ConsentErrorNotifier(common, it).notifyErrors()
                    SaveConsentsErrorHandler(onError).invoke(this, it)
                }
                .collect(SaveConsentsResultCollector(onResult))
        }
    }

    /** Sets the consentables given by IAB id, then saves once; unknown ids are skipped. */
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit) {
        scope.launch {
            getNotice(false)
                .flatMapConcat { SetConsentableConsentsMapper(consents).invoke(it) }
                .flatMapConcat { SetConsentableStatusMapper(common, consents).invokeWithIabId(it) }
                .catch { SetConsentableConsentsErrorHandler(error).invoke(this, it) }
                .collect(SetConsentableConsentsCollector(success))
        }
    }

    /** Sets the consentables given by extra id, then saves once; unknown ids are skipped. */
    fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit) {
        scope.launch {
            getNotice(false)
                .flatMapConcat { ExtraConsentNoticeHandler(consents).invoke(it) }
                .flatMapConcat { ExtraConsentKeyHandler(common, consents).invoke(it) }
                .catch { ExtraConsentErrorHandler(error).invoke(this, it) }
                .collect(ExtraConsentCollector(success))
        }
    }

    fun setFloatingPurposes(floatingPurposes: Map<String, Boolean>) {
        common.consentProvider.floatingPurposes = floatingPurposes
    }

    fun saveFloatingPurposes(success: () -> Unit, failed: (Throwable) -> Unit) {
        scope.launch {
            common.consentRepository.saveFloatingPurposes(common.apiURL, common.consentProvider.floatingPurposes)
                .catch { SaveFloatingPurposesErrorHandler(common, failed).invoke(this, it) }
                .collect(SaveFloatingPurposesResponseCollector(common, success, failed))
        }
    }

    fun saveExternalIds(success: () -> Unit, failed: (Throwable) -> Unit) {
        scope.launch {
            common.consentRepository.saveExternalIds(common.apiURL, externalIds)
                .catch { SaveExternalIdsErrorHandler(common, failed).invoke(this, it) }
                .collect(SaveExternalIdsResponseCollector(success, failed))
        }
    }

    /** Sends the user data set in xChangeUserData to the exchange service; nothing is sent while it is null. */
    fun sendXchangeData() {
        val data = xChangeUserData ?: return
        val cmp = Server.CMP.newBuilder()
            .setUserId(getUserId())
            .setCmpHash(userProvider.cmpHash)
            .setUnstructuredData(data.unstructuredData)
            .setTimestamp(System.currentTimeMillis())
            .build()
        scope.launch {
            xchangeRepository.updateCmp(common.apiURL, cmp).catch { Log.w(TAG, "User data not sent", it) }.collect()
        }
    }

    /** Forgets the user's choices; the next notice asks again. */
    fun clearConsents() {
        common.consentProvider.clearConsents()
    }

    /** Forgets the stored notice; the next getNotice loads it from the consent server. */
    fun clearCache() {
        configDao.clear()
    }

    fun addNoticeListener(listener: AppConsentNoticeListener) {
        noticeListeners.add(listener)
    }

    fun removeNoticeListener(listener: AppConsentNoticeListener) {
        noticeListeners.remove(listener)
    }

    fun addLocationListener(listener: AppConsentLocationListener) {
        locationListeners.add(listener)
    }

    fun removeLocationListener(listener: AppConsentLocationListener) {
        locationListeners.remove(listener)
    }

    private companion object {
        const val TAG = "AppConsentCore"
    }
}
