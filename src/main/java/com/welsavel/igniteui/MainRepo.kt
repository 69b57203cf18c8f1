/*
 * Keeps app-wide observable state for the UI: locale resources, app list options and the latest
 * dynamic app list, each held in LiveData. The update methods publish through postValue, so they
 * can be called from any thread, and observers see the new value later on the main thread.
 * updateAppListConfig and updateLocale drop a value equal to the current one. A real locale change
 * also rebuilds notification channels with names from buildChannelNameMap. appListCache must be
 * assigned, by the application's onCreate or the test hook, before it is read.
 */
package com.welsavel.igniteui

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.NotificationChannelFactory
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.util.AppListRequestCache
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.web.wizardv3.model.ApplicationWeb

open class MainRepo {

    companion object {
        @JvmField
        val logTag = "[${MainRepo::class.java.simpleName}]"
    }

    lateinit var appListCache: AppListRequestCache
    val locale = MutableLiveData<LocaleConfigResources>()
    val appListOptions = MutableLiveData<AppListOptions>()
    @VisibleForTesting
    val _newDynamicApps = MutableLiveData<List<ApplicationWeb>>()
    /**
     * Read-only view for observers; writes go through updateNewDynamicList.
     */
    val newDynamicApps: LiveData<List<ApplicationWeb>> = _newDynamicApps

    @VisibleForTesting
    fun updateAppListCacheOnlyForTest(appListRequestCacheFromTest: AppListRequestCache) {
        appListCache = appListRequestCacheFromTest
    }

    /**
     * Maps each of eleven notification channel ids to its display name from the given locale
     * resources.
     */
    fun buildChannelNameMap(locale: LocaleConfigResources): Map<String, String> {
        return hashMapOf(
            "com_dti_app_recommendations" to
                    locale.notificationChannelAppRecommendationsName,
            "com_dti_app_reminders" to locale.notificationChannelAppRemindersName,
            "com_dti_app_actions_importance_low" to
                    locale.notificationChannelAppActionsImportanceLowName,
            "com_dti_app_actions_importance_min" to
                    locale.notificationChannelAppActionsImportanceLowName,
            "com_dti_app_default" to
                    locale.notificationChannelAppActionsImportanceDefaultName,
            "com_dti_app_actions_importance_default" to
                    locale.notificationChannelAppActionsImportanceDefaultName,
            "com_dti_app_privacy_disclosure" to
                    locale.notificationChannelAppPrivacyDisclosure,
            "com_dti_app_heads_up_default" to
                    locale.notificationChannelAppTrueStiName,
            "com_dti_app_heads_up_low" to
                    locale.notificationChannelAppTrueStiWoSoundName,
            "ignite_promotional_channel_id" to
                    locale.notificationChannelCustom,
            "com_dti_app_install_silent" to
                    locale.notificationChannelAppInstallSilentName
        )
    }

    fun updateAppListConfig(appListOptions: AppListOptions) {
        // Only update if the new listOptions are different from the old.
        if (this.appListOptions.value == appListOptions) {
            return
        }
        this.appListOptions.postValue(appListOptions)
    }

    fun updateLocale(localeConfigResources: LocaleConfigResources) {
        // Only the locale item options are compared. Because onCreate seeds locale, a call that
        // matches the startup options returns without creating channels.
        if (locale.value?.getLocaleConfigItemOptions() ==
            localeConfigResources.getLocaleConfigItemOptions()
        ) {
            return
        }
        locale.postValue(localeConfigResources)
        // Reads AndroidApplicationInstance.instance, which throws if the application has not run
        // onCreate.
        NotificationChannelFactory.initializeAllChannelsWithLocale(
            AndroidApplicationInstance.instance,
            buildChannelNameMap(localeConfigResources)
        )
    }

    fun updateNewDynamicList(webApplications: List<ApplicationWeb>) {
        Logger.d(
            "$logTag Mapped Dynamic List with apps (Size: ${webApplications.size}) : ${
                webApplications.joinToString { it.packageName }
            }"
        )
        _newDynamicApps.postValue(webApplications)
    }
}
