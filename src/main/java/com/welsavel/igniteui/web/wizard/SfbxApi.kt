package com.welsavel.igniteui.web.wizard

import android.content.Context

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.R
import com.google.gson.Gson
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.listener.AppConsentUpdateCallback
import com.fenmelio.appconsent.core.model.api.XChangeUserData
import com.fenmelio.appconsentv3.ui.AppConsentUIV3

class SfbxApi(context: Context) {
    companion object {
        const val TAG = "[SfbxApi]"
    }

    private val consentUi: AppConsentUIV3
    private val reportingListener: SfbxReportingListener
    private var reportingEnabled: Boolean
    /**
     * The reporting listener is registered at construction, so reportingEnabled starts as true to
     * match.
     */
    init {
        val appKey = context.getString(R.string.SFBX_NOTICE_APP_KEY)
        consentUi = AppConsentUIV3(context, appKey)
        reportingListener = SfbxReportingListener(consentUi)
        reportingEnabled = true
        consentUi.addNoticeListener(reportingListener)
    }

    /**
     * Adds an [AppConsentNoticeListener].
     */
    fun addListener(listener: AppConsentNoticeListener) {
        consentUi.addNoticeListener(listener)
    }

    /**
     * Checks whether a consent update is needed and logs the result.
     */
    fun checkForUpdates() {
        consentUi.checkForUpdate(
            object : AppConsentUpdateCallback {
                override fun onResult(updated: Boolean) {
                    if (updated) {
                        Logger.d("$TAG Update needed.")
                    } else {
                        Logger.d("$TAG No update needed.")
                    }
                }

                // The throwable is not logged.
                override fun onError(t: Throwable?) {
                    Logger.d("$TAG Error checking for updates.")
                }
            },
        )
    }

    /**
     * Clears the locally stored consent.
     */
    fun clearLocalConsent() {
        consentUi.clearConsent()
    }

    /**
     * Enables or disables reporting by adding or removing the reporting
     * [AppConsentNoticeListener].
     *
     * @param enable if reporting should be enabled.
     */
    fun enableReporting(enable: Boolean) {
        // Acting only on a change means the reporting listener is never added twice and never
        // removed when absent.
        if (enable != reportingEnabled) {
            if (enable) {
                consentUi.addNoticeListener(reportingListener)
            } else {
                consentUi.removeNoticeListener(reportingListener)
            }
            reportingEnabled = enable
        }
    }

    /**
     * Checks for updates and presents the notice, forcing it to be shown.
     */
    fun forceShowNotice() {
        // The check's result is only logged. presentNotice(true) is called right away, without
        // waiting for it.
        checkForUpdates()
        consentUi.presentNotice(true)
    }

    /**
     * Removes an [AppConsentNoticeListener].
     */
    fun removeListener(listener: AppConsentNoticeListener) {
        consentUi.removeNoticeListener(listener)
    }

    fun reportSkippedConsent() {
        reportingListener.reportSkippedConsent()
    }

    fun shareUserData(userData: Map<String, String>) {
        // log all keys and the keys of the non blank fields
        val keys = userData.keys
        // Only keys are logged, so field values never reach the log.
        val nonBlanks = userData.filterValues { it.isNotBlank() }.keys
        Logger.d("$TAG Sharing user data: $keys. Non blank fields: $nonBlanks")

        // The map is wrapped in a one-element list, so the JSON is an array: {"k":"v"} becomes
        // [{"k":"v"}], and an empty map gives [{}].
        val xChangeUserData =
            listOf(userData)

        val userDataJson = Gson().toJson(xChangeUserData)
        consentUi.setXchangeUserData(
            XChangeUserData
                .Builder()
                .unstructuredData(userDataJson)
                .build(),
        )
        consentUi.sendXchangeData()
    }

    /**
     * Presents the notice to the user.
     */
    fun showNotice() {
        consentUi.presentNotice(false)
    }
}
