/*
 * Declares the consent library's calls for the host app: checks of whether consentables, stacks,
 * vendors and extras are allowed; setters and savers for consents, floating purposes and external
 * ids; and adding and removing geolocation and notice listeners. Each operation that takes result
 * lambdas also has an overload that takes a callback or listener object instead.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.listener.AppConsentSaveCallback
import com.fenmelio.appconsent.core.listener.AppConsentSetConsentableConsentsCallback
import com.fenmelio.appconsent.core.listener.AppConsentUpdateCallback
import com.fenmelio.appconsent.core.listener.AppconsentSaveExternalIdsListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.ExportConsentable

/** The public API of the consent library, for the host app. */
interface AppConsent {
    fun allConsentablesAllowed(): Boolean
    fun allStacksAllowed(): Boolean
    fun allVendorsAllowed(): Boolean
    /**
     * Extra consents are keyed by string id, whereas setConsentableConsents keys its map by
     * integer IAB id.
     */
    fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit)
    fun setExtraConsentableConsents(consents: Map<String, ConsentStatus>, callback: AppConsentSetConsentableConsentsCallback)
    fun clearConsent()
    /**
     * Extras are named by string ids, while IAB vendors, consentables and stacks are named by
     * integers.
     */
    fun extraVendorAllowed(extraId: String): Boolean
    fun isLimitedTrackingEnabled(): Boolean
    fun extraConsentableAllowed(extraId: String): Boolean
    fun getExternalData(): Map<String, Any>
    fun setExternalData(map: Map<String, Any>)
    fun vendorAllowed(vendorIabId: Int): Boolean
    fun clearCache()
    fun getUserId(): String
    fun onCoreReady()
    fun consentableAllowed(iabId: Int): Boolean
    /**
     * Same IAB id lookup, with a ConsentableType added as a second argument.
     */
    fun consentableAllowed(iabId: Int, consentableType: ConsentableType): Boolean
    fun checkForUpdate(onResult: (Boolean) -> Unit, error: (Throwable) -> Unit)
    fun checkForUpdate(callback: AppConsentUpdateCallback)
    fun save(callback: AppConsentSaveCallback)
    fun save(onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit)
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit)
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, callback: AppConsentSetConsentableConsentsCallback)
    fun isFloatingNeedUpdate(): Boolean
    /**
     * Floating purposes carry a Boolean per string key rather than a ConsentStatus.
     */
    fun saveFloatingPurposes(floatingPurposes: Map<String, Boolean>, success: () -> Unit, failed: (Throwable) -> Unit)
    /**
     * Reports its outcome through the same listener type that saveExternalIds uses.
     */
    fun saveFloatingPurposes(floatingPurposes: Map<String, Boolean>, listener: AppconsentSaveExternalIdsListener)
    fun isSubjectToGDPR(): Boolean
    fun addGeolocationListener(listener: AppConsentLocationListener)
    fun removeGeolocationListener(listener: AppConsentLocationListener)
    fun addNoticeListener(listener: AppConsentNoticeListener)
    fun removeNoticeListener(listener: AppConsentNoticeListener)
    fun geolocationConsentGiven(): Boolean
    fun consentGiven(): Boolean
    fun saveExternalIds(success: () -> Unit, failed: (Throwable) -> Unit)
    fun saveExternalIds(listener: AppconsentSaveExternalIdsListener)
    fun userAcceptAll(): Boolean
    /** @param consentStatus only the consentables with this status, all when null */
    fun getAllConsentables(consentStatus: ConsentStatus? = null): List<ExportConsentable>
    fun stackAllowed(stackId: Int): Boolean
    fun extraFloatingAllowed(extraId: String): Boolean
    /**
     * Unlike getAllConsentables, the status argument has no default here, so each caller must pass
     * it, null included.
     */
    fun getAllExtraVendors(consentStatus: ConsentStatus?): Map<String, Boolean>
}
