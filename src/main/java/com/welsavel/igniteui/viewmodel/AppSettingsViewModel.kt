/*
 * Provides the settings screen with localized names and URLs for the consent settings, privacy
 * policy and terms entries, all read from the inherited locale LiveData cast to
 * LocaleConfigResources. It also delegates starting and stopping network-change listening and
 * showing the consent notice to injected collaborators.
 */
package com.welsavel.igniteui.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.web.wizard.SfbxApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
@StabilityInferred(parameters = 0)
class AppSettingsViewModel @Inject constructor(
    repo: MainRepo,
    val sfbxApi: SfbxApi,
    val connectivityNotificationManager: ConnectivityNotificationManager
) : IgniteViewModel(repo) {
    /**
     * Both calls pass straight through to the manager, so the caller must pair stopping with
     * starting around the screen's lifetime.
     */
    fun disableListeningToNetworkChanges() = connectivityNotificationManager.stopListening()
    fun enableListeningToNetworkChanges() = connectivityNotificationManager.startListening()

    /**
     * While locale holds no value, the nullable cast and safe call return null. A value of another
     * type would throw on the cast.
     */
    fun getConsentSettingsName() = (locale.value as LocaleConfigResources?)?.resConsentSettingsName
    fun getPrivacyPolicyName() = (locale.value as LocaleConfigResources?)?.resPrivacyPolicyName
    fun getPrivacyPolicyUrl() = (locale.value as LocaleConfigResources?)?.resPrivacyPolicyUrl

    fun getTermsAndConditionsName() = (locale.value as LocaleConfigResources?)?.resTermsAndConditionsName
    fun getTermsAndConditionsUrl() = (locale.value as LocaleConfigResources?)?.resTermsAndConditionsUrl

    fun showConsentSettings() = sfbxApi.forceShowNotice()
}
