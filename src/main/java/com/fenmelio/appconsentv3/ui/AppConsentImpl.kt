/*
 * Wraps an AppConsentCore behind the AppConsent interface, forwarding almost every query, consent
 * update and save to the core. Methods that take listener interfaces are adapted into the success
 * and error lambdas the core expects. Building an instance creates the core, hands the core and
 * theme to UIInjector, and starts a background notice fetch. When the core signals readiness, the
 * onReady lambda is called with this instance. presentNotice and presentGeolocationNotice open
 * LoadActivity only when forced or when the core reports that consent is still needed.
 */
package com.fenmelio.appconsentv3.ui

import android.content.Context

import com.fenmelio.appconsent.core.AppConsent
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.listener.AppConsentSaveCallback
import com.fenmelio.appconsent.core.listener.AppConsentSetConsentableConsentsCallback
import com.fenmelio.appconsent.core.listener.AppConsentUpdateCallback
import com.fenmelio.appconsent.core.listener.AppconsentSaveExternalIdsListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.ExportConsentable
import com.fenmelio.appconsentv3.ui.di.UIInjector
import com.fenmelio.appconsentv3.ui.ui.load.LoadActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

abstract class AppConsentImpl(
    protected val appContext:Context,
    appKey:String,
    theme: AppConsentTheme,
    forceApplyGDPR:Boolean,
    private val onReady:(AppConsentImpl) -> Unit = {}
):AppConsent {

    // The trailing lambda sends the core's readiness signal through onCoreReady, so subclasses
    // that override onCoreReady decide whether onReady still runs.
    private val core = AppConsentCore(appContext, appKey, forceApplyGDPR) { onCoreReady() }

    // Backs only the deprecated getExternalData and setExternalData pair; it lives in this
    // instance alone and is never handed to the core, unlike externalIds.
    private var externalData: Map<String, Any> = mapOf()

    init {
        // The init block can use core because Kotlin runs property initializers and init blocks in
        // declaration order, and core is declared above it.
        UIInjector.init(core, theme)
        // Fetch the notice in the background; failures are ignored
        CoroutineScope(Dispatchers.IO)
            .launch {
                // collect() with no action just drives the flow to completion, so the fetched
                // notice is used only by whatever the core does while emitting it.
                mAppConsentCore.getNotice(false)
                    .catch { }
                    .collect()
            }
    }

    override fun allConsentablesAllowed(): Boolean = core.allConsentablesAllowed()

    override fun allStacksAllowed(): Boolean = core.allStacksAllowed()

    override fun allVendorsAllowed(): Boolean = core.allVendorsAllowed()

    override fun setExtraConsentableConsents(
        consents: Map<String, ConsentStatus>,
        success: () -> Unit,
        error: (Throwable) -> Unit
    ) {
        core.setExtraConsentableConsents(consents, success, error)
    }

    override fun setExtraConsentableConsents(
        consents: Map<String, ConsentStatus>,
        callback: AppConsentSetConsentableConsentsCallback
    ) {
        // The same pattern recurs in the other listener overloads: each listener method is wrapped
        // in a lambda, so both overloads share one core path.
        core.setExtraConsentableConsents(consents, {
            callback.onSuccess()
        }, {
            callback.onError(it)
        })
    }

    override fun clearConsent() {
        core.clearConsents()
    }

    override fun extraVendorAllowed(extraId: String): Boolean = core.extraVendorAllowed(extraId)

    // Reports limited tracking exactly when the core says the user id is not the advertising id.
    override fun isLimitedTrackingEnabled(): Boolean = !core.userIdIsAdId()

    override fun extraConsentableAllowed(extraId: String): Boolean = core.extraConsentableAllowed(extraId)

    @Deprecated("Don't use it !", ReplaceWith("externalIds"))
    override fun getExternalData(): Map<String, Any> = externalData

    @Deprecated("Don't use it !", ReplaceWith("externalIds"))
    override fun setExternalData(map: Map<String, Any>) {
        externalData = map
    }

    override fun vendorAllowed(vendorIabId: Int): Boolean = core.vendorAllowed(vendorIabId)

    override fun clearCache() {
        core.clearCache()
    }

    override fun getUserId(): String = core.getUserId()

    override fun onCoreReady() {
        // Runs on whatever thread the core uses to signal readiness.
        onReady(this)
    }

    @Suppress("DEPRECATION")
    @Deprecated("Don't use it !", ReplaceWith("consentableAllowed(iabId: Int, consentableType: ConsentableType)"))
    override fun consentableAllowed(iabId:Int) = core.consentableAllowed(iabId)

    override fun consentableAllowed(iabId:Int, consentableType:ConsentableType) = core.consentableAllowed(iabId, consentableType)

    override fun checkForUpdate(onResult: (Boolean) -> Unit, error: (Throwable) -> Unit){
        core.checkForUpdate(onResult, error)
    }

    override fun save(callback: AppConsentSaveCallback) {
        core.saveConsents({
            callback.onResult(it)
        }, {
            callback.onError(it)
        })
    }

    override fun save(onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        core.saveConsents(onResult, onError)
    }

    override fun setConsentableConsents(
        consents: Map<Int, ConsentStatus>,
        success: () -> Unit,
        error: (Throwable) -> Unit
    ) {
        core.setConsentableConsents(consents, success, error)
    }

    override fun setConsentableConsents(consents: Map<Int, ConsentStatus>, callback: AppConsentSetConsentableConsentsCallback) {
        core.setConsentableConsents(consents,{
            callback.onSuccess()
        },{
            callback.onError(it)
        })
    }

    override fun isFloatingNeedUpdate(): Boolean {
        return core.isFloatingNeedUpdate()
    }

    override fun saveFloatingPurposes(floatingPurposes: Map<String, Boolean>, success: () -> Unit, failed: (Throwable) -> Unit) {
        // The purposes must be stored on the core first, because saveFloatingPurposes takes only
        // callbacks and saves whatever the core currently holds.
        core.setFloatingPurposes(floatingPurposes)
        core.saveFloatingPurposes(success, failed)
    }

    override fun checkForUpdate(callback: AppConsentUpdateCallback) {
        core.checkForUpdate({
            callback.onResult(it)
        }, {
            callback.onError(it)
        })
    }

    override fun isSubjectToGDPR(): Boolean = core.isSubjectToGDPR()

    override fun addGeolocationListener(listener: AppConsentLocationListener) {
        core.addLocationListener(listener)
    }

    override fun removeGeolocationListener(listener: AppConsentLocationListener) {
        core.removeLocationListener(listener)
    }

    override fun addNoticeListener(listener: AppConsentNoticeListener) {
        core.addNoticeListener(listener)
    }

    override fun removeNoticeListener(listener: AppConsentNoticeListener) {
        core.removeNoticeListener(listener)
    }

    override fun geolocationConsentGiven(): Boolean {
        return core.geolocationConsentGiven()
    }

    override fun consentGiven(): Boolean {
        return core.consentGiven()
    }

    override fun saveExternalIds(success: () -> Unit, failed: (Throwable) -> Unit) {
        core.saveExternalIds(success, failed)
    }

    override fun saveExternalIds(listener: AppconsentSaveExternalIdsListener) {
        core.saveExternalIds({
            listener.success()
        },{
            listener.failed(it)
        })
    }

    // Reuses the external-ids listener type for the floating-purposes result; success and failed
    // map to the two core callbacks.
    override fun saveFloatingPurposes(
        floatingPurposes: Map<String, Boolean>,
        listener: AppconsentSaveExternalIdsListener
    ) {
        // Same order as the lambda overload: set, then save.
        core.setFloatingPurposes(floatingPurposes)
        core.saveFloatingPurposes({
            listener.success()
        },{
            listener.failed(it)
        })
    }

    override fun userAcceptAll(): Boolean {
        return core.userAcceptAll()
    }

    override fun getAllConsentables(consentStatus: ConsentStatus?): List<ExportConsentable> {
        return core.getExportConsentable(consentStatus)
    }

    override fun stackAllowed(stackId: Int): Boolean = core.stackAllowed(stackId)

    override fun extraFloatingAllowed(extraId: String): Boolean = core.extraFloatingAllowed(extraId)

    override fun getAllExtraVendors(consentStatus: ConsentStatus?): Map<String, Boolean> {
        // With a null consentStatus the filter compares each vendor's status with itself, so every
        // extra vendor is kept. For example, with ALLOWED only extra vendors whose status is
        // ALLOWED are kept, each mapping to true. With null, an extra vendor "x" with any other
        // status maps "x" to false. If two vendors share an extraId, the later put overwrites the
        // earlier one.
        return HashMap<String, Boolean>().apply {
            core.vendors.filter { vendor ->
                vendor.isExtraVendor && vendor.status == (consentStatus ?: vendor.status)
            }.map {
                // map is used only for the side effect of put; its resulting list is discarded.
                put(it.extraId, it.status == ConsentStatus.ALLOWED)
            }
        }
    }

    // Reads and writes go straight to the core's externalIds property; saveExternalIds is what
    // persists them.
    var externalIds: Map<String, String>
        get() = core.externalIds
        set(value) {
            core.externalIds = value
        }

    val mAppConsentCore: AppConsentCore
        get() = core

    fun presentNotice(force:Boolean):Boolean {
        // Returns true only when the activity was started, so a false result means the core
        // reported that no consent is needed and force was off.
        if (force || core.needUserConsents()) {
            appContext.startActivity(LoadActivity.getStartIntent(appContext, force))
            return true
        }
        return false
    }


    fun presentGeolocationNotice(force: Boolean):Boolean {
        if (force || core.needUserLocationConsents()) {
            // Differs from presentNotice only in the core check used and the extra true argument
            // passed to getStartIntent.
            appContext.startActivity(LoadActivity.getStartIntent(appContext, force, true))
            return true
        }
        return false
    }

}
