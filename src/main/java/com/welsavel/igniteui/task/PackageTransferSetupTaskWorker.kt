/*
 * Fetches package-transfer campaigns from the ad server and hands them to PackageAddedController,
 * which then starts listening for added packages. onStartTask reads a legacy site id and provider
 * from the task. It exits early when either is blank, when the package listening timer has expired
 * or when the ad server URL resource is missing. Otherwise it queries the ad server, drops
 * billing-type-two campaigns, keys the rest by appId with a rewritten click URL, and saves them as
 * JSON. Any exception reaches one catch block, which stops the listener and reports a setup
 * failure unless jobDone(true) returns true.
 */
package com.welsavel.igniteui.task

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.ValnoMex.LogiaDeck.Networking.AppDataHandler
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.archer.model.arrow.UEventArrow
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskWorker
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.PackageAddedController
import com.welsavel.igniteui.delivers.DeliversHelper
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.delivers.model.AdServerResponse
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.reporting.source.PackageTransferSource
import com.google.gson.Gson

import java.util.UUID

class PackageTransferSetupTaskWorker : TaskWorker() {
    private val TAG = "[${PackageTransferSetupTaskWorker::class.java.simpleName}]"

    companion object {
        const val TASK_ID: Int = 1238318
        /**
         * Task extras read by onStartTask; a blank value for either key ends the task before any
         * request is made.
         */
        const val KEY_LEGACY_SITE_ID = "SAVED_LEGACY_SITE_ID"
        const val KEY_LEGACY_PROVIDER = "SAVED_LEGACY_PROVIDER"

        private const val PROVIDER_KEY = "provider"
        private const val USER_AGENT_KEY = "userAgentHeader"
        private const val PLACEMENT_KEY = "placementId"
        private const val FLOWS_KEY = "flows"
        private const val TOTAL_CAMPAIGNS_KEY: String = "totalCampaignsRequested"
        private const val PACKAGE_TRANSFER_KEY = "isPackageTransfer"
        private const val PLACEMENT_98: String = "98"

        private const val HTTP_HEADER_ACCEPT_KEY = "Accept"
        private const val HTTP_HEADER_ACCEPT_VALUE = "application/json; charset=UTF-8"
        private const val HTTP_HEADER_USERAGENT_KEY = "User-Agent"
        private const val HTTP_HEADER_USERAGENT_VALUE = "Android"

        /**
         * Preference key under which the process id from getPermanentPackageTransferProcessId is
         * kept between runs.
         */
        private const val SHARED_PREFS_KEY_PACKAGE_TRANSFER_PROCESS_ID = "PackageTransferProcessId"
    }

    private fun billingTypeTwo(campaign: AdServerCampaign) : Boolean {
        return campaign.billingTypeId == 2
    }

    override fun onStartTask(taskManager: TaskManager, task: TaskInfo): Boolean {
        val siteId = task.getString(KEY_LEGACY_SITE_ID, "")
        val provider = task.getString(KEY_LEGACY_PROVIDER, "")
        // Millisecond timestamp; the same value goes into the ad server query and into the failure
        // metadata.
        val sessionId = System.currentTimeMillis().toString()
        // Passed to getAppDataHandler as isRetry, where true builds a handler on
        // DefaultApnSettings.
        val forceDefaultApn = task.getBoolean("forceDefaultApn", false)
        val deviceInfo = Ignite.getDefaultController().deviceInfo
        val dh = DeliversHelper(IgniteConnector.getInstance(taskManager.context))
        try {
            // failsafe: if either siteId or provider are missing, exit.
            if (siteId.isBlank() || provider.isBlank()) {
                Logger.d("$TAG missing siteId or provider, exiting")
                jobDone()
                return false
            }
            // exit if the package listening timer has already expired
            if (PackageAddedController.isPackageListeningTimerExpired()) {
                Logger.d("$TAG package listening timer already expired, exiting")
                jobDone()
                return false
            }

            // fetch new transfer campaigns from Adserver
            val requestProperties = HashMap<String, String>()
            requestProperties[HTTP_HEADER_ACCEPT_KEY] = HTTP_HEADER_ACCEPT_VALUE
            requestProperties[HTTP_HEADER_USERAGENT_KEY] = HTTP_HEADER_USERAGENT_VALUE

            val source = PackageTransferSource()
            val flows = "transfer"
            val adserverUrl = getAdserverUrl(taskManager.context)

            val completeAdServerUrl = adserverUrl?.let { url ->
                Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter(USER_AGENT_KEY, "Android")
                    .appendQueryParameter("siteId", siteId)
                    .appendQueryParameter(FLOWS_KEY, flows)
                    .appendQueryParameter(PROVIDER_KEY, provider)
                    .appendQueryParameter("sessionId", sessionId)
                    .appendQueryParameter(TOTAL_CAMPAIGNS_KEY, "100")
                    .appendQueryParameter("aaid", deviceInfo.advertisingId)
                    .appendQueryParameter(PACKAGE_TRANSFER_KEY, "true")
                    .appendQueryParameter("lifecycle", source.metadata["lifecycle"] as String)
                    .appendQueryParameter("experience", source.metadata["experience"] as String)
                    .appendQueryParameter("mechanism", source.metadata["mechanism"] as String)
                    .build().toString()
            }

            if (completeAdServerUrl == null) {
                // if we can't get the AdServer url from resources, exit.
                Logger.d("$TAG getAds URL could not be found in resources. Skipping package transfer setup")
                jobDone()
                return false
            }

            // The response is a string that Gson parses into AdServerResponse on the next lines.
            val response = getAppDataHandler(taskManager.context, forceDefaultApn, Ignite.getDefaultController().userConfig).getApplicationsApiInterface()
                .getCampaigns(
                    completeAdServerUrl,
                    requestProperties,
                    10000
                )
            val gSon: Gson = Gson()
            // A response with no campaigns field throws here through !!, which takes the failure
            // path rather than the zero-campaign log.
            val campaigns = gSon.fromJson(response, AdServerResponse::class.java).campaigns!!
            // Keep only the transfer campaigns whose billing type is not two
            val nonBillingTypeTwoCampaigns = mutableListOf<AdServerCampaign>()
            for (camp in campaigns) {
                if (!billingTypeTwo(camp)) {
                    nonBillingTypeTwoCampaigns.add(camp)
                }
            }
            // Save the campaigns under package id key. This results in a single campaign
            // per package id, with its click proxy URL rewritten to use placement 98
            val packageWrappedCampaigns = nonBillingTypeTwoCampaigns.associate { campaign ->
                val appId = campaign.appId!!
                val clickUri = Uri.parse(campaign.clickProxyURL!!)
                // The query is rebuilt name by name in its original order, so
                // ?placementId=12&androidContentUri=true&x=1 becomes
                // ?placementId=98&androidContentUri=false&x=1; a name that repeats keeps only its
                // first value.
                val newBuilder = clickUri.buildUpon().clearQuery()
                clickUri.queryParameterNames.forEach {
                    val quest = when (it) {
                        "androidContentUri" -> "false"
                        PLACEMENT_KEY -> PLACEMENT_98
                        else -> clickUri.getQueryParameter(it)
                    }
                    newBuilder.appendQueryParameter(it, quest)
                }
                // When the original URL had no placementId, it is added at the end, so ?x=1
                // becomes ?x=1&placementId=98.
                val clickProxyURL_appended = newBuilder.build().let {
                    if (it.getQueryParameters(PLACEMENT_KEY).isEmpty()) {
                        it.buildUpon().appendQueryParameter(PLACEMENT_KEY, PLACEMENT_98).build()
                    } else {
                        it
                    }
                }.toString()
                // convertCampaignToApp may return null, and then no fields are set; such entries
                // are filtered out below.
                appId to dh.convertCampaignToApp(campaign, null)?.apply {
                    this.deviceState = flows
                    // Every stored campaign gets the same persisted process id.
                    this.processId = getPermanentPackageTransferProcessId()
                    this.reference.siteId = campaign.siteId
                    this.reference.campaignId = campaign.campaignId.toString()
                    this.reference.TrackingUrl = clickProxyURL_appended
                }
            }
            // remove nulls from list before processing
            val nonNullCampaigns = packageWrappedCampaigns.filter { it.value != null }
            // convert all AppProductionExtension objects to JSON
            val nonNullJson = nonNullCampaigns.mapValues { gSon.toJson(it.value) }
            // store the qualifying campaigns and start listening for added packages;
            // if storing fails, the catch block stops the package listener.
            if (nonNullJson.isNotEmpty()) {
                // The listener only starts after the listing is saved; a false result is turned
                // into an exception so the catch block stops the listener and reports.
                if (PackageAddedController.savePackageListing(nonNullJson.toMutableMap())) {
                    PackageAddedController.startListeningPackageAdded(taskManager.context)
                } else {
                    throw Exception("Failed to store campaign list for package transfer")
                }
            } else {
                Logger.d("$TAG Adserver returned zero campaigns")
            }

            jobDone()
            return false
        } catch (e: Exception) {
            // The listener is stopped and the failure reported only when jobDone(true) returns
            // false.
            if (!jobDone(true)) {
                PackageAddedController.stopListeningPackageAdded(taskManager.context)
                // report event
                val metadata = UEventArrow.buildBasicGlobalEventMetadata() as HashMap<String?, Any?>
                metadata["siteId"] = siteId
                metadata["aaid"] = deviceInfo.advertisingId
                metadata["sessionId"] = sessionId
                // The failure entry is added only when the exception carries a message.
                e.message?.apply { metadata["failure"] = this }
                val reportEvent = ReportingEvent.PackageTransferSetupFailed(metadata, "transfer")
                Ignite.getDefaultController().reportingFacade.report(reportEvent, PackageTransferSource())
            }
        }
        return false
    }

    override fun onStopTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {
        return false
    }

    /**
     * Picks the handler whose API interface performs the campaign request; the flag comes from the
     * task's forceDefaultApn extra.
     */
    private fun getAppDataHandler(
        context: Context,
        isRetry: Boolean,
        userConfig: UserConfig
    ): AppDataHandler {
        val appDataHandler = if (isRetry) {
            // Get a new instance of AppDataHandler that forces the default APN
            val default = DefaultApnSettings(context, userConfig)
            AppDataHandler(context, default)
        } else {
            // If isRetry == false, then we will use the handler configured from AppDataManager
            AppDataManager.getNormalAppDataHandler(context)
        }
        return appDataHandler
    }

    /**
     * The package transfer ProcessId must remain consistent.
     * This process will store and retrieve the generated process Id from shared preferences.
     *
     * This implementation generates a GUID at first run, then retrieves it for all subsequent calls.
     */
    private fun getPermanentPackageTransferProcessId(): String {
        val prefs = Ignite.getDefaultController().preferences
        val processId =
            prefs.getString(SHARED_PREFS_KEY_PACKAGE_TRANSFER_PROCESS_ID)

        // Both a missing and an empty stored value cause a new UUID, so the first call in a run
        // stores it and later calls read it back.
        if (TextUtils.isEmpty(processId)) {
            val generated = UUID.randomUUID().toString()
            prefs.set(SHARED_PREFS_KEY_PACKAGE_TRANSFER_PROCESS_ID, generated)
            Logger.d("${TAG}getPermanentTransferProcessId: $generated")
            return generated
        }

        return processId
    }

    // Reads the Adserver URL from the string resources.
    private fun getAdserverUrl(context: Context): String? {
        return try {
            // A null result makes onStartTask log and finish without a request.
            context.resources.getString(R.string.packageTransferAdsUrl)
        } catch (e: Exception) {
            // Suppress exception about missing resource
            // so we don't clog the console.
            null
        }
    }
}
