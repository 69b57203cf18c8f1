/*
 * Drives a web-based app-install wizard: it works out which web URL and JSON post body the page
 * loads, keeps the apps the user picked in a map keyed by package name, and passes them to the
 * connector to download and install. Progress comes back as broadcasts. A receiver turns each
 * broadcast action into a WizardAppState and hands it to a listener the caller supplies;
 * enableAppStateChanges registers that receiver and onCleared unregisters it. The current listType
 * selects the branch used for URLs, acceptance flags, reminder events and dynamic app fetching:
 * opt-in FOTA, ODFE v1 or v2, the interval window, or the configured app list. Cancelling or
 * removing an app records its id, so the next download of that package first dismisses the old
 * notification.
 */
package com.welsavel.igniteui.web.wizardv3.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.dynamic.DynamicProgressNotificationPriority
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.impressions.ImpressionHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.model.DynamicResponse
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.newdynamic.DynamicUtils
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.web.wizardv3.BaseWebView
import com.welsavel.igniteui.web.wizardv3.Error
import com.welsavel.igniteui.web.wizardv3.Response
import com.welsavel.igniteui.web.wizardv3.model.ApplicationWeb
import com.welsavel.igniteui.web.wizardv3.model.WizardAppState
import com.welsavel.igniteui.web.wizardv3.model.WizardInfo
import com.welsavel.igniteui.web.wizardv3.network.BaseRequest
import com.welsavel.igniteui.web.wizardv3.network.WizardRequestType
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Built by Hilt. uiConfig defaults to the connector's config, so a test can pass its own instead.
 */
@HiltViewModel
class WizardViewModel @Inject constructor(
    private val applicationContext: Context,
    private val igniteConnector: IgniteConnector,
    mainRepo: MainRepo,
    private val optInFotaStorageUtils: OptInFotaStorageUtils,
    private val odfeHelper: OdfeHelper,
    private val dynamicResponseStorageUtils: DynamicResponseStorageUtils,
    private val dbHelper: DBHelper,
    private val uiConfig: UiConfig = igniteConnector.getUiConfig()
) : IgniteViewModel(mainRepo), ConnectivityNotificationManager.ConnectivityEventListener {

    val appListHelper: AppListHelper = AppListHelper.getInstance(applicationContext)

    val newDynamicApps: LiveData<List<ApplicationWeb>> = mainRepo.newDynamicApps
    /**
     * Kept private and exposed read-only through wizardInfoResponse. getWizardInfo writes it from
     * both the caller's thread and an IO coroutine, so it uses postValue.
     */
    private val wizardInfoData: MutableLiveData<Response<WizardInfo>> = MutableLiveData()

    /**
     * Starts as true, so the wizard counts as online until a connectivity-down callback arrives.
     */
    private var hasNetwork: Boolean = true

    /**
     * A ConcurrentHashMap, so reads and writes from different threads need no extra locking.
     */
    private val appsToDownload: MutableMap<String, ApplicationWeb> = ConcurrentHashMap()

    /**
     * Maps a package name to the id of a notification that should be dismissed.
     * cancelAppInstallation and removeApp fill it; dismissPreviousNotification reads and clears it
     * when that package is downloaded again.
     */
    private val notificationIds: MutableMap<String, Int> = ConcurrentHashMap()

    var isOobe: Boolean = false

    /**
     * A random id for each view model instance. It is sent with every impression batch, so
     * impressions from one wizard session share it.
     */
    var sessionId: String = UUID.randomUUID().toString()

    /**
     * The setter forwards the value to appListHelper before storing it, so both hold the same list
     * type. Most methods below branch on listType, so set it before calling them.
     */
    var listType: Int = 0
        set(value) {
            appListHelper.setListType(value)
            field = value
        }

    private var onCloseListener: (() -> Unit)? = null

    /**
     * Starts at 0, so the first notifyWebViewIfFontSizeChanged call with any real zoom (for
     * example 100) reports a change to the page.
     */
    var accessibilityTextZoom: Int = 0

    /**
     * Assigned only by startListeningToNetworkConnectivity.
     */
    private lateinit var connectivityNotificationManager: ConnectivityNotificationManager

    /**
     * A non-null value means a receiver is registered. registerAppStateReceiver checks it to avoid
     * registering twice.
     */
    private var appStateReceiver: BroadcastReceiver? = null

    /**
     * Looks the package up in the database on the IO dispatcher and returns its row ID, or null
     * when there is no row.
     */
    private suspend fun getAppId(packageName: String): Int? {
        return withContext(Dispatchers.IO) {
            Ignite.getDefaultController().dbHelper.getAppByPackageName(packageName)?.ID
        }
    }

    /**
     * Replaces any entry already stored for the same package.
     */
    fun addAppToDownload(packageName: String, appToAdd: ApplicationWeb) {
        appsToDownload.put(packageName, appToAdd)
    }

    /**
     * These five actions must match the branches of the when in registerAppStateReceiver. An
     * action left out of this filter is never delivered, and an action with no branch there is
     * logged and dropped.
     */
    private fun createProgressIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction("com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING")
            addAction("com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING")
        }
    }

    /** Returns the dynamic asset to use for this [listType], or throws an exception if unable to determine. **/
    private fun getDynamicResponseForListType(listType: Int): DynamicResponse.DynamicResponseData? {
        // FOTA is checked first, so a list type that matched both checks would read the FOTA key.
        // Each branch may return null when nothing is stored; startDynamicGetAppsCall catches the
        // exception thrown for other types.
        return if (OptInFotaUtils.isFotaListType(listType)) {
            dynamicResponseStorageUtils.getDynamicResponseData("keyDynamicResponseOptInFota")
        } else if (OdfeHelper.isOdfeListType(listType)) {
            dynamicResponseStorageUtils.getDynamicResponseData("keyDynamicResponseOdfe")
        } else throw IllegalArgumentException(
            "ListType ($listType) is not OptInFota or Odfe. " +
                    "Please update method to get Dynamic Response for this list type. "
        )
    }

    /**
     * Works only when the package has a database id. It records that id for a later dismissal,
     * drops the app from appsToDownload, and sends an explicit broadcast carrying the id to
     * CancelNotificationBroadcastReceiver, then returns true. An unknown package changes nothing
     * and returns false.
     */
    suspend fun cancelAppInstallation(packageName: String): Boolean {
        getAppId(packageName)?.also { id ->
            notificationIds[packageName] = id
            appsToDownload.remove(packageName)
            Logger.d("$TAG cancelAppInstallation - packageName: $packageName, id: $id")
            val intent = Intent(applicationContext, CancelNotificationBroadcastReceiver::class.java).apply {
                action =
                    "com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver_CancelButtonClicked"
                putExtra(
                    "cancel_application_id",
                    id
                )
            }
            applicationContext.sendBroadcast(intent)
            return true
        }
        return false
    }

    /**
     * Cancels an ODFE reminder notification for ODFE types.
     * */
    fun cancelReminderNotificationForListType() {
        // Cancel ODFE Reminder Notification (if any)
        if (OdfeHelper.isOdfeV2ListType(listType)) {
            // Only ODFE v2 list types have a reminder to cancel; every other type is a no-op.
            UIController.getInstance().odfeV2NotificationUIGate
                .cancelOdfeReminderNotification(applicationContext)
        }
    }

    /**
     * For each dynamic app, a database row that is finished but not installed counts as a
     * cancelled download and is reported as DownloadFailed. Apps with no row, or already
     * installed, are skipped, and nothing happens when the LiveData has no value.
     */
    fun checkIfAppIsInAnCancelledState(updateAppState: (String, WizardAppState) -> Unit) {
        Logger.d("$TAG checkIfAppIsInAnCancelledState")
        repo.newDynamicApps.value?.forEach {
            val app = Ignite.getDefaultController().dbHelper.getAppByPackageName(it.packageName)

            if (app != null && app.isFinished && !app.isInstalled) {
                // It was cancelled.
                Logger.d("$TAG sending app cancelled cause app(${it.packageName}) isfinished but not installed")
                updateAppState(it.packageName, WizardAppState.DownloadFailed)
            }
        }
    }

    fun completeWizard() {
        Logger.d("$TAG completeWizard()")
        // A no-op when setOnClose has not been called.
        onCloseListener?.invoke()
    }


    /**
     * True for apps added through addAppToDownload or updatedNeededNotificationInformation that
     * have not since been removed or cancelled.
     */
    fun containApp(packageName: String): Boolean = appsToDownload.containsKey(packageName)

    @VisibleForTesting
    fun createV4Url(): String {
        // The acceptance flag comes from isUserAcceptance for ODFE v1, isV2UserAcceptance for ODFE
        // v2, and FOTA storage otherwise. It is appended as the optInFota query parameter: a base
        // URL with no query gains ?optInFota=true, and one with a query gains &optInFota=true.
        val odfeListType = OdfeHelper.isOdfeListType(listType)
        val odfeV1ListType = OdfeHelper.isOdfeV1ListType(listType)
        val odfeV2ListType = OdfeHelper.isOdfeV2ListType(listType)

        val userAcceptance = when {
            odfeV1ListType -> odfeHelper.isUserAcceptance()
            odfeV2ListType -> odfeHelper.isV2UserAcceptance()
            else -> optInFotaStorageUtils.optInFotaDynamicUserAcceptance
        }
        val baseUrl = if (odfeListType)  uiConfig.odfeWebview() else uiConfig.optInFotaWebView()
        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter(OPT_IN_USER_ACCEPTANCE_PARAM, userAcceptance.toString())
            .toString()
        return uri
    }

    private fun registerStateReceiver(receiver: BroadcastReceiver, intentFilter: IntentFilter) {
        // From Android 13 a runtime-registered receiver can take an export flag.
        // RECEIVER_NOT_EXPORTED stops other apps from delivering these progress actions; older
        // versions use the call without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext.registerReceiver(
                receiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            applicationContext.registerReceiver(receiver, intentFilter)
        }
    }

    fun disableAppStateChanges() {
        unregisterAppStateReceiver()
    }

    /**
     * Runs on the IO dispatcher in the given scope. The default GlobalScope is not cancelled when
     * the view model is cleared. For each app it maps to an AppProductionExtension using the
     * device state, dismisses any recorded notification, attaches the current interval window when
     * listType is 700119, chooses notification flags, and calls downloadApp.
     */
    fun downloadAndInstall(appsToInstall: List<ApplicationWeb>, scope: CoroutineScope = GlobalScope) {
        scope.launch(Dispatchers.IO) {
            val configuredApps: List<AppProductionExtension> =
                appsToInstall.map { it.mapToAppProductionExtension(appListHelper.devicesState) }

            configuredApps.forEach {
                val packageName = it.packageName
                dismissPreviousNotification(packageName)

                Logger.d("$TAG downloadAndInstall - packageName: ${it.packageName}")
                //add the current interval wizard window to the app
                if (listType == 700119) {
                    it.setWindow(uiConfig.intervalWizardCurrentWindow())
                }

                // check if in our dynamic apps the current app included.
                val dynamicApp = repo.newDynamicApps.value?.firstOrNull { dynamicApp ->
                    dynamicApp.packageName == it.packageName
                }
                // Apps found in the dynamic list follow uiConfig. Other apps follow the configured
                // app-list option, which defaults to false when no options are set.
                val showProgressNotifications = if (dynamicApp != null) {
                    uiConfig.showProgressNotifications()
                } else {
                    appListHelper.configuredAppListOptions?.isAppListNotificationsEnabled() ?: false
                }

                // Error notifications are shown unless the dynamic priority equals STANDARD. It is
                // uppercased with Locale.ROOT, so "standard" also matches and the device locale
                // cannot change the letters. A null priority counts as not equal, which gives
                // true.
                val shouldShowErrorNotifications = if (dynamicApp != null) {
                    val progressNotificationPriority =
                        uiConfig.progressNotificationPriority()?.uppercase(Locale.ROOT)
                    progressNotificationPriority != DynamicProgressNotificationPriority.STANDARD.name
                } else {
                    //Since we are not using the progressNotificationPriority from dynamic for non
                    //dynamic-list items, we will continue to keep this value to true
                    true
                }
                igniteConnector.downloadApp(
                    it,
                    listType,
                    showProgressNotifications,
                    false,
                    false,
                    shouldShowErrorNotifications
                )
            }
        }

    }

    /**
     * Registers at most one receiver. While one is registered, a later call and its listener are
     * ignored until disableAppStateChanges clears it.
     */
    private fun registerAppStateReceiver(listener: (String, WizardAppState) -> Unit) {
        if (appStateReceiver == null) {
            appStateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val actionName = intent?.action
                    val packageName = intent?.getStringExtra("package_name")
                    // Defaults to -1 when the broadcast has no percentage. That value is passed on
                    // unchanged in the Downloading and Installing states.
                    val progressPercentage =
                        intent?.getIntExtra("PACKAGE_PROGRESS_PERCENTAGE", -1)
                    // Broadcasts without an action or a package name cannot be matched to an app,
                    // so they are dropped.
                    if (actionName.isNullOrEmpty() || packageName.isNullOrEmpty()) {
                        Logger.d("$TAG appStateBroadcastReceiver: invalid actionName: $actionName or packageName: $packageName")
                        return
                    }
                    val state: WizardAppState? = when (actionName) {
                        "com.welsavel.igniteui.controller.PROGRESS_DOWNLOADING" -> WizardAppState.Downloading(
                            progressPercentage
                        )

                        "com.welsavel.igniteui.controller.PROGRESS_START_INSTALLING" -> WizardAppState.Installing(
                            progressPercentage
                        )

                        "com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING" -> WizardAppState.Installed
                        "com.welsavel.igniteui.controller.PROGRESS_ERROR_INSTALLING" -> WizardAppState.InstallFailed
                        "com.welsavel.igniteui.controller.PROGRESS_ERROR_DOWNLOADING" -> WizardAppState.DownloadFailed
                        else -> {
                            Logger.d("$TAG appStateBroadcastReceiver: ignoring state update for packageName: $packageName, actionName: $actionName")
                            null
                        }
                    }
                    // Only the five known actions reach the listener, which runs on the thread
                    // that delivers the broadcast.
                    state?.let {
                        Logger.d("$TAG appStateBroadcastReceiver: packageName: $packageName, state: ${state.value}")
                        listener(packageName, it)
                    }
                }
            }
            appStateReceiver?.let {
                registerStateReceiver(it, createProgressIntentFilter())
            }
        }
    }

    fun enableAppStateChanges(listener: (String, WizardAppState) -> Unit) {
        registerAppStateReceiver(listener)
    }

    private fun dismissPreviousNotification(packageName: String) {
        // The entry is removed after dismissal, so each recorded id is dismissed only once.
        notificationIds[packageName]?.let {
            IgniteNotificationManager.getInstance(applicationContext).dismissByApplicationId(it)
            Logger.d("$TAG dismissing previous notification for $packageName : $it")
            notificationIds.remove(packageName)
        }
    }

    private fun unregisterAppStateReceiver() {
        // Reset to null after unregistering, so a second call (for example from onCleared after
        // disableAppStateChanges) does not unregister again, which Android rejects with
        // IllegalArgumentException.
        appStateReceiver?.let {
            applicationContext.unregisterReceiver(it)
            appStateReceiver = null
        }
    }

    @VisibleForTesting
    fun getBaseWebUrlForListType(listType: Int): String? {
        // FOTA and ODFE types use createV4Url. Type 700119 uses the current interval window's URL,
        // which is null when there is no window. Every other type uses the configured app-list
        // base URL. getWizardInfo turns a null or blank result into a failure.
        val baseUrl = if(isV4ListType(listType))
            createV4Url()
        else if (listType == 700119) {
            uiConfig.intervalWizardCurrentWindow()?.currentWindowAppListWebviewUrl
        }
        else {
            appListHelper.configuredAppListOptions.appListWebViewBaseUrl
        }

        return baseUrl
    }

    fun getHideSystemUI(): Boolean {
        // OOBE never hides the system UI. Otherwise the UI is hidden when the soft navigation bar
        // should not be shown.
        return if (isOobe) false
        else !IntegrationController.getInstance(applicationContext).shouldShowSoftNavBar()
    }
    /**
     * Computed from listType on each access, so it follows later changes to listType.
     */
    override val source: Source? get() = SourceUtil.getSourceFromListType(listType)
    /**
     * A missing Ignite config or a blank URL posts a Failure at once. Otherwise it builds a
     * BaseRequest on IO (new activation during OOBE, update otherwise), serializes it with Gson as
     * the post body, and posts a Success with the URL and body. viewModelScope cancels the work
     * when the view model is cleared.
     */
    fun getWizardInfo() {
        val config = Ignite.getDefaultController().igniteConfig
        if (config == null) {
            wizardInfoData.postValue(Response.Failure(Error("IgniteConfig is null")))
            return
        }
        val baseUrl = getBaseWebUrlForListType(listType)
        if (baseUrl.isNullOrBlank()) {
            wizardInfoData.postValue(Response.Failure(Error("Empty base url.")))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {

            val wizardRequest = if (isOobe) WizardRequestType.REQUEST_TYPE_NEW_ACTIVATION else WizardRequestType.REQUEST_TYPE_UPDATE
            val sourceType = SourceUtil.getSourceFromListType(listType)
            val baseRequest = BaseRequest(context = applicationContext, requestType = wizardRequest, sourceType = sourceType)
            val postBody = Gson().toJson(baseRequest)
            val wizardInfo = WizardInfo(baseUrl, postBody)
            wizardInfoData.postValue(Response.Success(wizardInfo))
        }
    }
    fun hasNetwork(): Boolean = hasNetwork
    fun isAppInstalled(packageName: String): Boolean = IgniteConnectorImpl.isAppInstalled(applicationContext, packageName)
    fun isV4ListType(listType: Int): Boolean {
        // V4 covers opt-in FOTA and every ODFE version; createV4Url serves these types.
        return OptInFotaUtils.isFotaListType(listType) || OdfeHelper.isOdfeListType(listType)
    }
    fun notifyWebViewIfFontSizeChanged(baseWebView: BaseWebView) {
        // textZoom is a percentage. With 100 stored and 130 in the settings, it stores 130 and
        // tells the page once; a second call at 130 does nothing.
        val textZoomValue = baseWebView.settings.textZoom
        if (textZoomValue != accessibilityTextZoom) {
            Logger.d("$TAG notifyWebViewIfFontSizeChanged: Font size has changed from $accessibilityTextZoom % to $textZoomValue %.")
            accessibilityTextZoom = textZoomValue
            baseWebView.onAccessibilityFontSizeChanged(textZoomValue)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the progress receiver so it does not outlive the view model.
        disableAppStateChanges()
    }


    /**
     * Both down callbacks clear the flag; only onNotifyConnectivityUp sets it again.
     */
    override fun onExtendedConnectivityDown() {
        hasNetwork = false
    }

    override fun onNotifyConnectivityDown() {
        hasNetwork = false
    }

    override fun onNotifyConnectivityUp() {
        hasNetwork = true
    }

    fun openApplication(packageName: String) {
        IgniteConnectorImpl.launchPackage(applicationContext, packageName)
    }

    fun removeApp(packageName: String) {
        // For a known package, records its appId so the next download dismisses the old
        // notification. An unknown package does nothing.
        appsToDownload.remove(packageName)?.also {
            notificationIds[packageName] = it.appId
        }
    }

    fun scheduleReminderNotification() {
        Logger.d("$TAG scheduleReminderNotification()")
        // Picks the event code: FOTA without acceptance gives 800120, ODFE v2 without acceptance
        // gives 800402, and any other type gives 600162. FOTA or ODFE v2 with acceptance, and ODFE
        // v1, give null, and no event is sent.
        val code = if (OptInFotaUtils.isFotaListType(listType)) {
            if (!optInFotaStorageUtils.optInFotaDynamicUserAcceptance)
                800120
            else
                null
        } else if (OdfeHelper.isOdfeV1ListType(listType)) {
            null
        } else if (OdfeHelper.isOdfeV2ListType(listType)) {
            if (!odfeHelper.isV2UserAcceptance()) {
                800402
            } else {
                null
            }
        } else {
            600162
        }

        code?.let {
            igniteConnector.sendEvent(it)
        }
    }

    fun sendImpressions(urls: List<String>, scope: CoroutineScope = GlobalScope) {
        // Runs on the IO dispatcher. URLs are sent, tagged "app_list" with sessionId, only when
        // view-through attribution is enabled; otherwise they are just logged.
        scope.launch(Dispatchers.IO) {
            if (uiConfig.viewThroughAttributionEnabled()) {
                ImpressionHelper.sendImpressions(urls, "app_list", sessionId)
            } else {
                Logger.d("$TAG viewThroughAttribution is disabled - ignoring impressions: ${urls.joinToString(",")}")
            }
        }
    }

    fun setOnClose(listener: () -> Unit) {
        // Replaces any earlier listener; completeWizard calls it.
        onCloseListener = listener
    }

    /**
     * Sets [OptInFotaStorageUtils.setOptInFotaOptOutForever], or
     * [OdfeHelper.setHardOptOutForever] based on [listType].
     */
    fun setOptOutForeverForListType() {
        // ODFE v2 passes the list type to the helper. ODFE v1 and any other type only log.
        if (OptInFotaUtils.isFotaListType(listType)) {
            Logger.d("$TAG setOptInFotaOptOutForever, disabling optIn Fota from this point forward")
            optInFotaStorageUtils.setOptInFotaOptOutForever(true)
        } else if (OdfeHelper.isOdfeV2ListType(listType)) {
            odfeHelper.setHardOptOutForever(listType)
        } else {
            Logger.d("$TAG setOptInFotaOptOutForever ignored, listType: ${listType} not matching any conditions")
        }
    }

    /**
     * Sets [OptInFotaStorageUtils.setOptInFotaDynamicUserAcceptance], or
     * [OdfeHelper.setV2UserAcceptance] + [OdfeHelper.clearRetargetingTimerAndScheduleIntervalTimer]
     * based on the [listType].
     */
    fun setUserAcceptanceForListType(acceptance: Boolean) {
        // Stores the acceptance together with the current process id. For ODFE v2 it also clears
        // the retargeting timer and schedules the interval timer using reporting attributes and
        // the configured interval in days. Other list types change nothing.
        val pid = android.os.Process.myPid()
        if (OptInFotaUtils.isFotaListType(listType)) {
            Logger.d("$TAG setOptInFotaDynamicUserAcceptance: $acceptance setOptInFotaDynamicUserAcceptancePid: $pid")
            OptInFotaStorageUtils().setOptInFotaDynamicUserAcceptance(acceptance)
            OptInFotaStorageUtils().setOptInFotaDynamicUserAcceptancePid(pid)
        } else if (OdfeHelper.isOdfeV2ListType(listType)) {
            odfeHelper.setV2UserAcceptance(acceptance)
            odfeHelper.setV2UserAcceptancePid(pid)
            val attributes = appListHelper.createAttributesForReporting()
            odfeHelper.clearRetargetingTimerAndScheduleIntervalTimer(
                attributes,
                uiConfig.odfeSubscriptionTimeIntervalDays()
            )
        }
    }

    fun startDynamicGetAppsCall(
        // Allows for testing to inject.
        attributes: Attributes = appListHelper.createAttributesForReporting()
    ) {
        // Only FOTA and ODFE list types have a stored dynamic response; other types return after
        // logging.
        if (!(OptInFotaUtils.isFotaListType(listType) || OdfeHelper.isOdfeListType(listType))) {
            Logger.d("$TAG startGetAppsCall: Dynamic listType is ${listType} and needs to be 800121  or 800123 or 800122 to be valid.")
            return
        }
        try {
            getDynamicResponseForListType(listType)?.apply {
                if (apkData?.isNotEmpty() == true) {
                    Logger.d("$TAG returning dynamic apps(${apkData?.size}) previously received from Dynamic call")
                    // The return inside apply leaves startDynamicGetAppsCall entirely, so a stored
                    // non-empty list is published without a new dynamic call.
                    return DynamicUtils.updateNewDynamicList(
                        applicationContext,
                        uiConfig,
                        dbHelper,
                        repo,
                        this
                    )
                }
            }?.takeIf {
                // If assets exist, but there are no apk's returned, we don't need to run dynamic again
                it.apkData != null && it.apkData?.isEmpty() == true
            }?.apply {
                Logger.d("$TAG Not Running Dynamic because a saved response is valid but apps is empty.")
                DynamicUtils.updateNewDynamicList(applicationContext, uiConfig, dbHelper, repo, this)
                return
            }

            Logger.d("$TAG Dynamic not run yet, starting dynamic getApps call.")
            // A fresh call sets the notification type for the list type, the oid for ODFE, and
            // progress-notification attributes from uiConfig, plus event code 800300 for ODFE or
            // 800301 for FOTA.
            attributes.notificationType = Types.getNotificationTypeFromListType(listType)
            if (OdfeHelper.isOdfeListType(listType)) {
                attributes.oid = OdfeHelper.getOidFromListType(listType)
            }
            // Setting the progress notifications attributes from dynamic.
            DynamicUtils.setInitialProgressNotificationsAttributes(
                attributes,
                uiConfig
            )
            Logger.d("$TAG Attributes that show notifications ${attributes.showProgressNotifications}")
            if (OdfeHelper.isOdfeListType(listType)) {
                attributes.dynamicResponseEventCode =
                    800300
            } else if (OptInFotaUtils.isFotaListType(listType)) {
                attributes.dynamicResponseEventCode =
                    800301
            }
            DynamicUtils.runNewDynamic(attributes)
        } catch (e: IllegalArgumentException) {
            Logger.e(
                "$TAG startDynamicGetAppsCall started with unknown listType (${listType}).",
                e
            )
        }
    }

    fun startListeningToNetworkConnectivity(context: Context) {
        // Must be called for hasNetwork to change. It registers this view model as a listener and
        // starts the shared manager.
        connectivityNotificationManager = ConnectivityNotificationManager.getInstance(context)
        connectivityNotificationManager.addEventListener(this)
        connectivityNotificationManager.startListening()
    }

    /**
     * If the dynamic apps are not null, we check if our [appsToDownload] contain data and add
     * to our map missing data that comes from Dynamic.
     * @param appToInstall is the [ApplicationWeb] that we want to update on our [appsToDownload]
     * data.
     */
    fun updatedNeededNotificationInformation(appToInstall: ApplicationWeb) {
        // A dynamic match stores a copy that takes iconUrl, targetApks and developer from the
        // dynamic entry. Otherwise the app is stored as given; the last two branches differ only
        // in their log message.
        val dynamicApps = repo.newDynamicApps.value
        // check if in our dynamic apps the current app included.
        val appFromDynamic = dynamicApps?.firstOrNull { dynamicApp ->
            dynamicApp.packageName == appToInstall.packageName
        }

        // in case we do have dynamic apps.
        if (appFromDynamic != null) {
            appsToDownload.put(
                appToInstall.packageName, appToInstall.copy(
                    iconUrl = appFromDynamic.iconUrl,
                    targetApks = appFromDynamic.targetApks,
                    developer = appFromDynamic.developer
                )
            )
            Logger.d("$TAG addNeededNotificationInformation: updating ${appToInstall.packageName} to ${appsToDownload[appToInstall.packageName]} \nin appsToDownloadAndInstall map")
        } else if (dynamicApps != null) {
            appsToDownload.put(appToInstall.packageName, appToInstall)
            Logger.d("$TAG We have dynamic apps and now we are adding wizard app: ${appToInstall.packageName}")
        } else {
            appsToDownload.put(appToInstall.packageName, appToInstall)
            Logger.d("$TAG We do not have dynamic apps and we are adding wizard app: ${appToInstall.packageName}")
        }
    }
    /**
     * Read-only view of the results that getWizardInfo posts.
     */
    fun wizardInfoResponse(): LiveData<Response<WizardInfo>> = wizardInfoData
    companion object {
        /**
         * Prefix for every log line from this class.
         */
        var TAG = "[${WizardViewModel::class.simpleName}]"
        /**
         * Query parameter name that createV4Url uses for the user acceptance flag.
         */
        const val OPT_IN_USER_ACCEPTANCE_PARAM = "optInFota"
    }
}
