/*
 * Exposes consent and demographic calls to the wizard page's JavaScript and forwards them to an
 * SfbxApi taken from the Hilt singleton graph. Accepting consent sets allowTop to false, shows the
 * consent notice and stores a timestamp and masked IMEI in a shared map. A listener sets allowTop
 * back to true when the notice finishes or fails. Declining reports the skipped consent instead.
 * Demographics go into the same map, and the whole map is shared each time, so device fields are
 * sent only if consent was accepted earlier.
 */
package com.welsavel.igniteui.web.wizard

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.deviceinfo.DeviceInfoMasked
import com.welsavel.ignite.deviceinfo.DeviceInfoMaskingOptions
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.model.AppList
import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

@Suppress("TooManyFunctions")
class SfbxWizardJavascriptHelper(
    context: Context,
    webView: WebView,
    webClient: AppListIgniteWebViewClientImpl,
    appList: AppList? = null,
    listType: Int,
) : WizardJavascriptHelper(
    context,
    webView,
    webClient,
    appList,
    listType
) {

    companion object {
        const val TIMESTAMP = "timestamp"
        const val MASKED_IMEI = "masked-IMEI";
        const val AGE_RANGE = "age-range";
        const val GENDER = "gender";
    }

    // Restores allowTop once the consent notice completes or fails.
    private class AllowTopRestoreListener(private val webClient: AppListIgniteWebViewClientImpl) : AppConsentNoticeListener {
        override fun onConsentGiven() {
            webClient.allowTop = true
            Logger.d("${webClient.TAG} onConsentGiven: Setting allowTop to default of true.")
        }

        override fun onError(error: AppConsentError) {
            webClient.allowTop = true
            Logger.d("${webClient.TAG} onError: Setting allowTop to default of true.")
        }
    }

    /**
     * Accumulates across calls, keyed by the companion constants. A repeated key overwrites the
     * earlier value, and nothing here clears the map.
     */
    private val userData = HashMap<String, String>()

    private val sfbxApi:SfbxApi

    init {
        // This helper is built by hand rather than injected, so the dependency is pulled from the
        // application's Hilt component.
        val myHiltEntryPoint = EntryPointAccessors.fromApplication(
            context,
            SfbxWizardJavascriptHelperEntryPoint::class.java
        )
        sfbxApi = myHiltEntryPoint.sfbxApi()
    }

    private fun getMaskedImei(): String {
        // Temporarily enables IMEI masking to read the masked value, then restores the previous setting.
        val deviceInfo = Ignite.getDefaultController().deviceInfo

        // When the controller's device info is not already masked, it is wrapped with default
        // masking options so a masked IMEI can still be read.
        val deviceInfoMasked = deviceInfo as? DeviceInfoMasked ?: DeviceInfoMasked(
            deviceInfo,
            DeviceInfoMaskingOptions(),
            null
        )

        val oldValue = deviceInfoMasked.deviceInfoMaskingOptions.maskIMEI()

        deviceInfoMasked.deviceInfoMaskingOptions.setMaskIMEI(true)
        val maskedIMEI = deviceInfoMasked.IMEI
        deviceInfoMasked.deviceInfoMaskingOptions.setMaskIMEI(oldValue)
        // A missing IMEI becomes an empty string so the map always gets a value.
        return maskedIMEI ?: ""
    }

    private fun addDeviceFields() {
        userData[TIMESTAMP] = System.currentTimeMillis().toString()
        userData[MASKED_IMEI] = getMaskedImei()
    }

    private fun putDemographics(age: String, gender: String) {
        userData[AGE_RANGE] = age
        userData[GENDER] = gender
    }

    private fun sendUserData() {
        sfbxApi.shareUserData(userData)
    }

    @JavascriptInterface
    fun sendDemographics(age: String, gender: String) {
        Logger.d("${webClient.TAG} send Demographics")
        putDemographics(age, gender)
        sendUserData()
    }

    @JavascriptInterface
    fun shouldGatherConsent(consent: Boolean) {
        Logger.d("${webClient.TAG} Gather Consent: Consent value of $consent.")
        if (consent) {
            Logger.d("${webClient.TAG} Setting allowTop to false.")
            webClient.allowTop = false
            val listener = AllowTopRestoreListener(webClient)
            // Each call with true registers a new restore listener before the notice is shown.
            sfbxApi.addListener(listener)
            sfbxApi.showNotice()
            addDeviceFields()
        }
        else {
            // Declining sends the three negative events and leaves userData unchanged.
            sfbxApi.reportSkippedConsent()
        }
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SfbxWizardJavascriptHelperEntryPoint {
        fun sfbxApi(): SfbxApi
    }

}
