/*
 * Bridges a WebView install-wizard page and the native WizardViewModel. The page calls the
 * @JavascriptInterface methods with JSON strings, which the inherited jsonParser decodes. Most
 * methods answer with a JSON-encoded JSStatus or a JSON array. Updates flow back through
 * webView.execute, calling IgniteUI.onAppStateChange for per-app install states and
 * IgniteUI.onGetOptInFotaAppsResponse for the dynamic app list. State forwarding starts with
 * startAppStateChanges, which is refused during OOBE, and stops with stopAppStateChanges or close.
 * sendEvent assembles and reports analytics events on an IO coroutine, one at a time under a
 * mutex.
 */
package com.welsavel.igniteui.web.wizardv3.javascript

import android.content.Context
import android.webkit.JavascriptInterface
import androidx.lifecycle.LifecycleOwner
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.delivers.DeliversEventCode
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogActivity
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.web.wizardv3.model.ApplicationWeb
import com.welsavel.igniteui.web.wizardv3.model.WizardAppState
import com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

class WizardJSInterface(context: Context, val viewModel: WizardViewModel) : DefaultJSInterface(context) {

    companion object {
        /**
         * Prefix for every log line in this class, evaluating to "[WizardJSInterface]".
         */
        private var LOG_TAG = "[${WizardJSInterface::class.simpleName}]"
        const val ON_APP_STATE_CHANGE_JS_METHOD = "onAppStateChange"
        const val ERROR_PACKAGE_NAMES_EMPTY = "Argument packageNames cannot be empty"
        const val ERROR_PACKAGE_NAME_INVALID = "Argument packageName needs to be valid"
        const val ERROR_CANCEL_UNAVAILABLE = "Wizard cancelAppInstallation requires apps to be first requested for install before allowing to cancel them. None of the passed package names is currently scheduled for installation."
        const val ERROR_PACKAGE_NAMES_ALREADY_REQUESTED = "Packages names already requested for installation"
        const val ERROR_PACKAGE_NAME_NOT_INSTALLED = "Cannot open application, it's not installed"
        const val ERROR_BAD_IMPRESSIONS = "Invalid impression tracking URL to be added"
        const val ERROR_OOBE_SUPPRESSED = "Suppressed for OOBE"
        const val ON_GET_APPS_RESPONSE_JS_METHOD = "onGetOptInFotaAppsResponse"
    }

    /**
     * sendEvent uses this scope so metadata building and reporting happen off the calling thread.
     */
    private val ioScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }
    /**
     * getOptInFotaApps uses this scope so that observer registration and the dynamicAppsObserved
     * flag are handled on the main thread.
     */
    private val mainScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main) }
    /**
     * Serialises sendEvent coroutines, so each event is fully built and reported before the next
     * one starts.
     */
    private val mutex = Mutex()
    /**
     * When sendEvent receives this code, it resends the states of apps that are in a cancelled
     * state.
     */
    private val thankYouScreenEventCode = 7021
    /**
     * Non-null while an observer is registered with the view model. startAppStateObserver checks
     * it to avoid registering a second observer.
     */
    private var appStateObserver: ((String, WizardAppState) -> Unit)? = null
    /**
     * Set on the first getOptInFotaApps call, so later calls do not add more observers to the
     * dynamic app list.
     */
    private var dynamicAppsObserved = false

    /**
     * Clearing the field lets a later startAppStateObserver call register again.
     */
    override fun stopAppStateChanges() {
        viewModel.disableAppStateChanges()
        appStateObserver = null
    }

    @JavascriptInterface
    fun cancelAppInstallation(packageNames: String): String = ifReady {
        Logger.d("$LOG_TAG cancelAppInstallation: $packageNames")

        val status =
            if (packageNames.isEmpty()) JSStatus.Error(ERROR_PACKAGE_NAMES_EMPTY)
            else {
                // Gson returns null for the JSON literal null, which is treated here as an empty
                // list.
                val packageNamesList = jsonParser.fromJson<List<String>>(packageNames, object : TypeToken<List<String>>() {}.type) ?: emptyList()
                val apps = packageNamesList.filter { viewModel.containApp(it) }
                if (packageNamesList.isEmpty()) JSStatus.Error(ERROR_PACKAGE_NAMES_EMPTY)
                else if (apps.isEmpty()) JSStatus.Error(ERROR_CANCEL_UNAVAILABLE)
                else {
                    val failed = mutableListOf<String>()
                    // Runs the cancellations one after another and blocks the calling thread until
                    // all finish, so the returned status covers every result.
                    runBlocking {
                        apps.forEach {
                            if (viewModel.cancelAppInstallation(it).not()) {
                                failed.add(it)
                            }
                        }
                    }
                    if (failed.isEmpty()) {
                        Logger.d("$LOG_TAG cancelAppInstallation - packageNames: $packageNames, returned true")
                        JSStatus.Success()
                    } else JSStatus.Error("Error canceling application installation for packages: ${failed.joinToString()}")
                }
            }
        jsonParser.toJson(status)
    }

    @JavascriptInterface
    fun close() {
        Logger.d("$LOG_TAG close")
        // Forwarding stops before the wizard completes, so no state updates reach the page
        // afterwards.
        stopAppStateChanges()
        viewModel.completeWizard()
    }

    override fun startAppStateObserver() {
        // Calling this again is a no-op until stopAppStateChanges clears appStateObserver.
        if (appStateObserver == null) {
            val observer: (String, WizardAppState) -> Unit = { packageName, state ->
                sendAppStateUpdate(packageName, state)
            }
            viewModel.enableAppStateChanges(observer)
            appStateObserver = observer
        }
    }

    /**
     * A Downloading update for a package the view model is not tracking adopts that app from the
     * repository's dynamic list, or does nothing if the app is not there. A failed state removes
     * the app from tracking before the page is notified. The state is then pushed to the page.
     */
    private fun sendAppStateUpdate(
        packageName: String, state: WizardAppState
    ) {
        val progressPercentage =
            (state as? WizardAppState.ProgressWizardAppState)?.progressPercentage?.toString()
        if (state is WizardAppState.Downloading && viewModel.containApp(packageName).not()) {
            val currentApps = AndroidApplicationInstance.mainRepo.newDynamicApps.value
            val currentAppOptional = currentApps?.firstOrNull {
                it.packageName == packageName
            }
            currentAppOptional?.let { newDynamicApp ->
                viewModel.addAppToDownload(packageName, newDynamicApp)
            }
        }

        // Remove app from app list if a failed state is received
        if (state is WizardAppState.FailedWizardAppState) {
            Logger.d("$LOG_TAG sendAppStateUpdate - failed state - removing packageName: $packageName")
            viewModel.removeApp(packageName)
        }

        // For example, a progress state at 42 calls onAppStateChange(state.value, packageName,
        // "42"). Other states omit the fourth argument.
        if (progressPercentage == null) {
            Logger.d("$LOG_TAG sendAppStateUpdate - packageName: $packageName, state: ${state.value}")
            webView.execute(
                "IgniteUI", ON_APP_STATE_CHANGE_JS_METHOD, state.value, packageName
            )
        } else {
            Logger.d("$LOG_TAG sendAppStateUpdate - packageName: $packageName, state: ${state.value}, progress: $progressPercentage%")
            webView.execute(
                "IgniteUI",
                ON_APP_STATE_CHANGE_JS_METHOD,
                state.value,
                packageName,
                progressPercentage
            )
        }
    }

    private fun sendOptInFotaGetAppsResponse(dynamicApps: List<ApplicationWeb>) {
        // The whole list goes to the page as a single JSON string argument.
        val listOfPendingApps = jsonParser.toJson(dynamicApps)
        Logger.d("$LOG_TAG sendOptInFotaGetAppsResponse - apps(${dynamicApps.size}) \n $listOfPendingApps")
        // The offered apps are not tracked yet: installWizardApplications tracks those the page asks
        // for, and a Downloading update adopts an app from the dynamic list.
        webView.execute(
            "IgniteUI", ON_GET_APPS_RESPONSE_JS_METHOD, listOfPendingApps
        )
    }

    @JavascriptInterface
    fun getApplicationToShow(packageNames: String): String = ifReady {
        Logger.d("$LOG_TAG getApplicationToShow: $packageNames")
        val packagesToShow = JSONArray()
        if (packageNames.isBlank().not()) {
            val packageNamesList = jsonParser.fromJson<List<String>>(
                packageNames, object : TypeToken<List<String>>() {}.type
            ) ?: emptyList()

            packageNamesList.forEach { packageName ->
                if (!viewModel.isAppInstalled(packageName)) {
                    packagesToShow.put(packageName)
                } else {
                    Logger.d("$LOG_TAG getApplicationToShow: Excluding app $packageName")
                }
            }
        }

        Logger.d("$LOG_TAG getApplicationToShow: We may show: $packagesToShow")
        packagesToShow.toString()
    }

    @JavascriptInterface
    fun getOptInFotaApps(): String = ifReady {
        // The context must be a LifecycleOwner, or this cast throws. The observer is tied to that
        // owner's lifecycle.
        val owner = context as LifecycleOwner
        // The flag is checked and set inside the main-thread coroutine, so repeated calls register
        // only one observer.
        mainScope.launch {
            if (dynamicAppsObserved) return@launch
            dynamicAppsObserved = true
            viewModel.newDynamicApps.observe(owner) { dynamicApps ->
                Logger.d("$LOG_TAG sending OptInFota Apps through Observer")
                // Each emission of the view model's list is pushed to the page, so the page can
                // receive the list several times.
                sendOptInFotaGetAppsResponse(dynamicApps)
            }

        }
        // A fetch is started on every call. The Success returned below only acknowledges the
        // request; the apps arrive later through onGetOptInFotaAppsResponse.
        viewModel.startDynamicGetAppsCall()
        jsonParser.toJson(JSStatus.Success())
    }

    @JavascriptInterface
    fun installWizardApplications(apps: String): String = ifReady {
        Logger.d("$LOG_TAG installWizardApplications: $apps")
        val appsList = jsonParser.fromJson<List<ApplicationWeb>>(apps, object : TypeToken<List<ApplicationWeb>>() {}.type) ?: emptyList()
        val status =
            if (appsList.isEmpty()) JSStatus.Error(ERROR_PACKAGE_NAMES_EMPTY)
            else {
                val notRequested = appsList.filter { !viewModel.containApp(it.packageName) }
                notRequested.forEach {
                    viewModel.updatedNeededNotificationInformation(it)
                }
                if (notRequested.isEmpty()) JSStatus.Error(ERROR_PACKAGE_NAMES_ALREADY_REQUESTED)
                else {
                    viewModel.downloadAndInstall(notRequested)
                    JSStatus.Success()
                }
            }
        jsonParser.toJson(status)
    }

    /**
     * Not wrapped in ifReady. It answers directly with a Boolean from IgniteConnectorImpl, not
     * through the view model's own installed check.
     */
    @JavascriptInterface
    fun isAppInstalled(packageName: String): Boolean =
        IgniteConnectorImpl.isAppInstalled(context, packageName)

    @JavascriptInterface
    fun openApplication(packageName: String): String = ifReady {
        Logger.d("$LOG_TAG openApplication: $packageName")
        val status =
            if (packageName.isBlank()) JSStatus.Error(ERROR_PACKAGE_NAME_INVALID)
            else if (viewModel.isAppInstalled(packageName)) {
                viewModel.openApplication(packageName)
                JSStatus.Success()
            } else JSStatus.Error(ERROR_PACKAGE_NAME_NOT_INSTALLED)
        jsonParser.toJson(status)
    }

    @JavascriptInterface
    fun scheduleReminderNotification() {
        Logger.d("$LOG_TAG scheduleReminderNotification")
        viewModel.scheduleReminderNotification()
    }

    @JavascriptInterface
    fun sendEvent(code: Int, metadata: String, packageName: String): String = ifReady {
       Logger.d("$LOG_TAG sendEvent - code: $code, packageName: $packageName, metadata: $metadata")
        // Events are processed and reported one at a time under the mutex.
        ioScope.launch {
            mutex.withLock {
                val finalMetaData: MutableMap<String, Any> = mutableMapOf()
                val genericMetaData = viewModel.appListHelper.buildGenericMetaData()
                // Unchecked cast of the helper's map so it can be merged into a map of String to
                // Any.
                finalMetaData.putAll(genericMetaData as Map<String, Any>)

                Logger.d("$LOG_TAG sendEvent - processing event code $code")

                if (packageName.isNotBlank()) {
                    finalMetaData["packageName"] = packageName
                }

                if (metadata.isNotEmpty()) {
                    try {
                        val type = object : TypeToken<HashMap<String, Any>>() {}.type
                        val receivedPayload = jsonParser.fromJson<HashMap<String, Any>>(metadata, type)
                        // Page values are stored as strings, and null values become "". If parsing
                        // fails, only a log line is written and the event is still reported with
                        // the other metadata.
                        receivedPayload?.forEach { (key, value) ->
                            finalMetaData.put(key, value?.toString() ?: "")
                        }
                    } catch (ex: Exception) {
                        Logger.d("$LOG_TAG sendEvent - error parsing metadata for event: ${ex.message}")
                    }
                }

                // An eventString supplied by the page takes precedence over the name looked up
                // from the event code.
                var eventName = finalMetaData["eventString"]?.toString()
                if (eventName.isNullOrBlank()) {
                    val event = DeliversEventCode.values().firstOrNull { it.eventCode == code }
                    if (event == null) {
                        Logger.d("$LOG_TAG sendEvent - failed to retrieve eventName for $code")
                        // Exiting here still releases the mutex, because withLock unlocks in a
                        // finally block.
                        return@launch // Stop here and avoid sending the event.
                    }
                    eventName = event.eventName
                    finalMetaData["eventString"] = eventName
                }

                // Reporting this code also records that the app list was shown, along with the
                // current time for the interval wizard.
                if (code == 7005) {
                    viewModel.appListHelper.saveAppListShown(true)
                    viewModel.appListHelper.setAppListSeenTimestampForIntervalWizard(System.currentTimeMillis())
                }

                // The ODFE and FOTA checks are independent, so a list type matching both gets both
                // kinds of metadata.
                if (OdfeHelper.isOdfeListType(viewModel.listType)) {
                    val notificationType =
                        Types.getNotificationTypeFromListType(viewModel.listType)
                    OdfeHelper(context).addOdfeMetadata(
                        notificationType, finalMetaData, viewModel.listType
                    )
                }

                if (OptInFotaUtils.isFotaListType(viewModel.listType)) {
                    OptInFotaUtils.addOptInFotaMetadata(Types.getNotificationTypeFromListType(viewModel.listType), finalMetaData)
                }

                val sourceString =
                    viewModel.source

                Logger.d("$LOG_TAG sendEvent - Reporting WebView Event: $code with source: $sourceString (${sourceString?.metadata})")
                val reportingFacade = ReportingUtils.getReportingFacade()

                val reportingEvent = MedusaReportingEvent.WebViewReportingEvent(
                    eventCode = code,
                    eventSource = viewModel.appListHelper.appListTriggerSource,
                    metaData = finalMetaData.toMap()
                )
                reportingFacade.report(
                    reportingEvent,
                    sourceString
                )

                // when the thank you screen is shown, resend the states of the apps
                // that are in a cancelled state
                if (code == thankYouScreenEventCode) {
                    Logger.d("$LOG_TAG updating states for apps on thank you screen shown")
                    // Each app found in a cancelled state goes through sendAppStateUpdate,
                    // including its tracking side effects, while the lock is held.
                    viewModel.checkIfAppIsInAnCancelledState { pkg, st ->
                        Logger.d("$LOG_TAG invoking state for $pkg $st")
                        sendAppStateUpdate(pkg, st)
                    }
                }
            }
        }
        jsonParser.toJson(JSStatus.Success())
    }

    @JavascriptInterface
    fun sendImpressions(impressionUrls: String): String = ifReady {
        Logger.d("$LOG_TAG sendImpressions: $impressionUrls")
        try {
            val impressions = jsonParser.fromJson<List<String>>(impressionUrls, object : TypeToken<List<String>>() {}.type) ?: emptyList()
            if (impressions.isEmpty()) {
                // Thrown so that an empty list gets the same error response as unparsable input.
                throw IllegalStateException("impressionUrls empty")
            }
            Logger.d("$LOG_TAG Impressions parsed: $impressions")
            viewModel.sendImpressions(impressions)
            jsonParser.toJson(JSStatus.Success())
        } catch (e: Exception) {
            Logger.d("$LOG_TAG $ERROR_BAD_IMPRESSIONS", e)
            jsonParser.toJson(JSStatus.Error(ERROR_BAD_IMPRESSIONS))
        }
    }

    @JavascriptInterface
    fun setOptInFotaDynamicUserAcceptance(dynamicAccepted: Boolean): String = ifReady {
        // Passes the page's choice to the view model for the current list type and reports Success
        // within ifReady.
        viewModel.setUserAcceptanceForListType(dynamicAccepted)
        jsonParser.toJson(JSStatus.Success())
    }

    @JavascriptInterface
    fun setOptInFotaOptOutForever(): String = ifReady {
        // Records a permanent opt-out for the current list type through the view model.
        viewModel.setOptOutForeverForListType()
        jsonParser.toJson(JSStatus.Success())
    }

    @JavascriptInterface
    fun showOptInFotaOptOutDialog(): String = ifReady {
        // FOTA is checked first, so a list type matching both checks yields "fota_inlife_wizard".
        // A type matching neither yields an empty slot.
        val originSlot = if (OptInFotaUtils.isFotaListType(viewModel.listType)) {
            "fota_inlife_wizard"
        } else if (OdfeHelper.isOdfeListType(viewModel.listType)) {
            "odfe"
        } else {
            ""
        }
        val sessionId = viewModel.sessionId
        // Each call creates a new process id for the dialog launch.
        val processId = LegacyUUIDHelper().getUUID(false)
        val intentToLaunch = DynamicOptOutDialogActivity.createIntentToLaunch(
            context,
            sessionId,
            processId,
            originSlot,
            viewModel.listType
        )
        // The dialog opens as a separate activity, and Success is returned without waiting for the
        // user's choice.
        context.startActivity(intentToLaunch)
        jsonParser.toJson(JSStatus.Success())
    }

    @JavascriptInterface
    override fun startAppStateChanges(): String = ifReady {
        Logger.d("$LOG_TAG startAppStateChanges")
        val status =
            if (viewModel.isOobe) {
                JSStatus.Error(ERROR_OOBE_SUPPRESSED)
            } else {
                startAppStateObserver()
                JSStatus.Success()
            }
        jsonParser.toJson(status)
    }


}
