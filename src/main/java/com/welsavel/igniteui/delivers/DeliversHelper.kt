package com.welsavel.igniteui.delivers

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.attribution.AttributionTaskInfo
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.delivers.exception.UserLeftDialogException
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.delivers.model.event.DeliversEvent
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.reporting.buildReportingMetadata
import com.welsavel.igniteui.reporting.resolveTriggerSource

/**
 * The "delivers" (deep link / single-tap install) logic the deep-link screen, the package-transfer
 * task and the package-added controller share: turning an ad-server campaign into the app to
 * offer, the first-click attribution of that app, the true single-tap install, and the delivers
 * reports.
 */
class DeliversHelper(private val igniteConnector: IgniteConnector) {

    /**
     * Set once the user walked away from the deep-link screen: an offer the user left is not
     * attributed any more.
     */
    @Volatile
    private var userLeftDialog = false

    /**
     * The app a campaign promotes, with the campaign's offer values, or null when the campaign
     * lacks what an install needs (the app's package and APK download URL).
     */
    fun convertCampaignToApp(campaign: AdServerCampaign, deepLink: DeliversDeepLink?): AppProductionExtension? {
        val appData = campaign.app ?: ServerResponse.AppData()
        if (TextUtils.isEmpty(appData.APKPackageName)) {
            appData.APKPackageName = campaign.packageName
        }
        if (TextUtils.isEmpty(appData.APKPackageName) || TextUtils.isEmpty(appData.DownloadUrl)) {
            Logger.d("$TAG convertCampaignToApp: campaign ${campaign.campaignId} has no package or download url")
            return null
        }
        // The campaign's own values win over the ones the app data came with.
        campaign.reqId?.let { appData.SessionId = it }
        campaign.siteId?.let { appData.siteId = it }
        campaign.campaignId?.let { appData.campaignId = it }
        campaign.clickProxyURL?.let { appData.TrackingUrl = it }
        if (TextUtils.isEmpty(appData.Developer)) {
            appData.Developer = campaign.developerName
        }

        val app = (igniteConnector as? IgniteConnectorImpl)?.toAppProductionExtension(appData, DEVICE_STATE_DELIVERS, null)
            ?: AppProductionExtension(DEVICE_STATE_DELIVERS, appData).apply {
                setName(appData.ApplicationName)
                setPackageName(appData.APKPackageName)
                setIconUrl(appData.IconUrl)
                setVersionName(appData.Version)
                setSize(appData.APKFileSize)
            }
        // A delivers offer is no entry of an app-list section: its details offer install, not selection.
        app.setSectionType(0)
        app.setInstallDelay(campaign.installDelay)
        app.setTermsOfUseUrl(campaign.dtPrivacyPolicyUrl)
        app.setUseInstallerBroadcast(campaign.useInstallerBroadcast)
        app.setStiEnabled(campaign.stiEnabled)
        app.setTrueStiServerValue(campaign.tstiEligible)
        // True single-tap needs the server's eligibility and the link's tsti of exactly "true".
        app.setTrueSti(campaign.tstiEligible && "true" == deepLink?.tsti)
        app.setNotificationId(deepLink?.notificationId)
        app.setNotificationType(deepLink?.notificationType)
        app.setEnablePostInstallAutoLaunch(
            campaign.enablePostInstallAutoLaunch || "true" == deepLink?.enablePostInstallAutoLaunch
        )
        if (TextUtils.isEmpty(app.processId)) {
            app.setProcessId(getProcessIdForReporting())
        }

        val companionApps = CompanionAppUtils.getCompanionAppsFromCampaign(
            IgniteCommons.getInstance().context, campaign, deepLink
        )
        if (companionApps.isNotEmpty()) {
            app.setCompanionApps(companionApps)
        }
        return app
    }

    /**
     * The first-click attribution task of the app (its tracking and impression URLs), or null when
     * the app has no tracking URL to click.
     */
    fun createAttributionTaskInfo(app: AppProductionExtension): AttributionTaskInfo? {
        val reference = app.reference ?: return null
        if (TextUtils.isEmpty(reference.TrackingUrl) || TextUtils.isEmpty(app.packageName)) {
            Logger.d("$TAG createAttributionTaskInfo: nothing to attribute for ${app.packageName}")
            return null
        }
        if (TextUtils.isEmpty(reference.APKPackageName)) {
            reference.APKPackageName = app.packageName
        }
        val id = TaskManager.getInstance(ATTRIBUTION_QUEUE)?.uniqueId ?: reference.ApplicationId
        val taskInfo = AttributionTaskInfo(id, reference)
        taskInfo.attributes.processId = if (TextUtils.isEmpty(app.processId)) getProcessIdForReporting() else app.processId
        taskInfo.attributes.sessionId = reference.SessionId
        taskInfo.attributes.triggerSource = app.deviceState
        taskInfo.attributes.deviceState = app.deviceState
        return taskInfo
    }

    fun generateDeliversSessionIdForDeepLink(): String = LegacyUUIDHelper().getUUID(true)

    /**
     * The process id the delivers reports carry: the device's activation GUID, the same for every
     * helper, so the resolver's and the screen's reports match.
     */
    fun getProcessIdForReporting(): String = LegacyUUIDHelper().extractLDActivationGuidFromUuid()

    /**
     * An app is attributed when it has a tracking URL, the user did not leave the offer, and it is
     * not installed yet (or its campaign asks for a reclick of an installed app).
     */
    fun shouldAttributeApp(context: Context, app: AppProductionExtension): Boolean {
        if (userLeftDialog || TextUtils.isEmpty(app.reference?.TrackingUrl)) {
            return false
        }
        return !IgniteConnectorImpl.isAppInstalled(context, app.packageName) || app.reclickAttribution
    }

    /**
     * Queues the attribution click of the app on the engine's first-click attribution queue.
     */
    fun attributeApp(taskInfo: AttributionTaskInfo?, appData: ServerResponse.AppData?) {
        if (taskInfo == null) {
            Logger.d("$TAG attributeApp: no attribution task for ${appData?.APKPackageName}")
            return
        }
        val taskManager = TaskManager.getInstance(ATTRIBUTION_QUEUE)
        if (taskManager == null) {
            Logger.d("$TAG attributeApp: attribution queue is not running")
            return
        }
        Logger.d("$TAG attributeApp: ${appData?.APKPackageName} task ${taskInfo.id}")
        taskManager.post(taskInfo)
    }

    fun handleUserLeftDialogException(exception: UserLeftDialogException) {
        Logger.d("$TAG ${exception.message}")
        userLeftDialog = true
    }

    /**
     * True single-tap install: the app is downloaded and installed right away, without app
     * details (the engine attributes it while downloading).
     */
    fun startTrueSti(app: AppProductionExtension, deepLink: DeliversDeepLink?, campaign: AdServerCampaign?) {
        if (igniteConnector.isPackageEnqueuedOrInProgressOrConstrained(app.packageName)) {
            Logger.d("$TAG startTrueSti: ${app.packageName} already in progress")
            reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_APP_IS_ALREADY_BEING_PROCESSED, deepLink, app, campaign)
            return
        }
        val code = if (deepLink != null && deepLink.isBypassAppDetails) {
            DeliversEventCode.DELIVERS_TRUE_STI_INSTALL_STARTED_BYPASS_APP_DETAILS
        } else {
            DeliversEventCode.DELIVERS_TRUE_STI_INSTALL_STARTED
        }
        reportDeliversEvent(code, deepLink, app, campaign)
        igniteConnector.downloadApp(app, true, false, true, false)
    }

    /**
     * Reports a delivers event of the deep link's offer, with the deep link, app and campaign
     * metadata.
     */
    fun reportDeliversEvent(
        code: DeliversEventCode,
        deepLink: DeliversDeepLink?,
        app: AppProductionExtension?,
        campaign: AdServerCampaign? = null,
        error: String? = null,
    ) {
        val event = DeliversEvent(code, deepLink ?: DeliversDeepLink(), app, campaign, error)
        val attributes = Attributes()
        attributes.processId = getProcessIdForReporting()
        attributes.sessionId = deepLink?.sessionId
        attributes.triggerSource = event.resolveTriggerSource()
        Ignite.getDefaultController().reportingFacade.report(
            ReportingEvent.ServiceApiSimpleUEvent(code.eventCode, code.eventName, attributes, event.buildReportingMetadata())
        )
    }

    companion object {
        private const val TAG = "[DeliversHelper]"
        const val DEVICE_STATE_DELIVERS = "delivers"
        private const val ATTRIBUTION_QUEUE = "igniteFirstClickReferralTasks"

        /** The query parameters only the single-tap (in-app) flow understands. */
        private val STI_PARAMETERS = setOf(
            "tsti", "updateApp", "enablePostInstallAutoLaunch", "apDts", "authSessionId", "androidContentUri"
        )

        /**
         * The URL without its single-tap parameters, for opening it outside the app (browser or
         * Play): e.g. "https://h/c?campaignId=1&tsti=true" gives "https://h/c?campaignId=1".
         */
        fun stripStiPathParameters(url: String): String {
            val uri = Uri.parse(url)
            if (uri.isOpaque || uri.queryParameterNames.none { it in STI_PARAMETERS }) {
                return url
            }
            val builder = uri.buildUpon().clearQuery()
            for (name in uri.queryParameterNames) {
                if (name !in STI_PARAMETERS) {
                    for (value in uri.getQueryParameters(name)) {
                        builder.appendQueryParameter(name, value)
                    }
                }
            }
            return builder.build().toString()
        }
    }
}
