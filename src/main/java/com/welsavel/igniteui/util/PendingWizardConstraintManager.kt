/*
 * Tracks whether the setup wizard, launcher loading screen, overlay or after-wizard flow is active
 * or pending, and whether Knox AER mode was detected. Whenever a derived flag changes, it tells a
 * fixed set of task managers to re-evaluate their constraints. Each setter flips one raw flag and
 * calls updateConstraints, which folds the raw flags into wizardPendingConstraint and aerEnabled.
 * The task framework then reads those through isWizardPending and isAerPending, combined with
 * config and device state. start runs a one-second polling loop on its own thread that watches for
 * Knox AER, reports it once, triggers hibernation and stops itself.
 */
package com.welsavel.igniteui.util

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.event.EventCallback
import com.welsavel.ignite.helper.HibernationHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.task.PendingWizardHandler
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.util.DeviceInfoUtils
import com.welsavel.igniteui.R
import com.welsavel.igniteui.knox.KnoxEnterpriseManager
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.view.util.AppListHelper
import java.util.concurrent.atomic.AtomicBoolean

object PendingWizardConstraintManager: PendingWizardHandler {
    val logTag = "[${PendingWizardConstraintManager::class.java.simpleName}]"

    private var wizardPendingConstraint = false
    private var aerEnabled = false

    private var wizardActive = false
    private var launcherActive = false
    private var overlayActive = false

    private var afterWizardPending = false
    private var launcherPending = false

    private var knoxAerDetected = false

    private lateinit var appListHelper: AppListHelper
    /**
     * Holds the app list web-view option from the latest config; written by init and
     * configUpdateCallback, read by isWizardPending.
     */
    private var webViewEnabled = AtomicBoolean(false)

    /**
     * Non-null only while the AER polling loop runs; start checks it to avoid a second loop and
     * stop clears it.
     */
    private var pollingHandler: Handler? = null
    /**
     * Counts reschedules of the polling runnable and is compared against 3600 in the loop.
     */
    private var pollingCycles: Int = 0

    /**
     * Refreshes webViewEnabled from the app list config only when one of the two matching event
     * ids arrives; other events are ignored. It reads appListHelper, so init must have assigned it
     * first.
     */
    private val configUpdateCallback = EventCallback { event ->
        val isAerWebViewEnabledConfigurationEvent =
            event == 600140 ||
                    event == 609140

        if (isAerWebViewEnabledConfigurationEvent) {
            val config = appListHelper.getConfiguredAppListOptions()
            Logger.d("$logTag updating isWebViewEnabled in callback ${config.isAppListWebViewEnabled}")
            webViewEnabled.set(config.isAppListWebViewEnabled)
        }
    }

    /**
     * Folds the five raw flags into wizardPendingConstraint, which is true if any is set, and
     * copies knoxAerDetected into aerEnabled. It notifies the five named task managers only if
     * either derived value changed or forced is true. For example, setting launcherActive while
     * all others are false flips wizardPendingConstraint to true and notifies. Setting a second
     * flag afterwards changes nothing derived and notifies no one.
     */
    @Synchronized
    fun updateConstraints(forced: Boolean = false) {

        var activeOrPending = false

        if (afterWizardPending || wizardActive || launcherActive || launcherPending || overlayActive) {
            activeOrPending = true
        }

        var bgTasksConstraintChanged = false
        if (wizardPendingConstraint != activeOrPending) {
            Logger.d("$logTag set Pending Wizard Constraint value to = $activeOrPending")
            wizardPendingConstraint = activeOrPending
            bgTasksConstraintChanged = true
        }

        val knoxAerDetectedState = knoxAerDetected
        if (aerEnabled != knoxAerDetectedState) {
            Logger.d("$logTag set AER Enabled Constraint value to = $knoxAerDetectedState")
            aerEnabled = knoxAerDetected
            bgTasksConstraintChanged = true
        }

        if (bgTasksConstraintChanged || forced) {
            Logger.d("$logTag ${if (forced) "(forced) " else ""}constraint state might be changed, asking task managers to re-evaluate constraints")

            // A lookup may return null, and that manager is then not notified.
            val tmAppMarketPlaceCustomCampaign =  TaskManager.getInstance("applicationManagerTasks")
            tmAppMarketPlaceCustomCampaign?.onTaskConstraintsMightBeChanged()

            val tmFirstClickReferral =  TaskManager.getInstance("igniteFirstClickReferralTasks")
            tmFirstClickReferral?.onTaskConstraintsMightBeChanged()

            val tmFirstClickReferralRetry =  TaskManager.getInstance("igniteFirstClickReferralRetryTasks")
            tmFirstClickReferralRetry?.onTaskConstraintsMightBeChanged()


            val tmSecondClickReferral =  TaskManager.getInstance("igniteSecondClickReferralTasks")
            tmSecondClickReferral?.onTaskConstraintsMightBeChanged()

            val tmSingleClickReferral =  TaskManager.getInstance("igniteSingleClickReferralTasks")
            tmSingleClickReferral?.onTaskConstraintsMightBeChanged()
        }
    }

    /**
     * Starts hibernation through HibernationHelper with the given duration and a zero third
     * argument; called by the delayed path of startHibernation.
     */
    private fun runHibernation(aerHibernationDuration: Long) {

        Logger.d("$logTag | doHibernate start HibernationHelper")

        val hibernationHelper = HibernationHelper.getInstance()
        hibernationHelper?.checkServerResponse(true, aerHibernationDuration, 0)
    }

    /**
     * Re-runs the AfterWizardHelper special-flow check so the launcher enabled state follows the
     * hibernation; posted to the main thread by startHibernation.
     */
    private fun updateLauncherStatus(context: Context) {

        Logger.d("$logTag | doHibernate Hibernation entered, update launcher enabled/disabled status")

        val afterWizardHelper = AfterWizardHelper(context)
        afterWizardHelper.determineIsSpecialFlow(false)
    }

    /**
     * The order matters: it assigns appListHelper, seeds webViewEnabled from the current config,
     * and only then registers configUpdateCallback, which depends on appListHelper.
     */
    fun init(context: Context) {
        appListHelper = AppListHelper.getInstance(context)
        appListHelper.getConfiguredAppListOptions().let { config ->
            Logger.d("$logTag updating isWebViewEnabled in init ${config.isAppListWebViewEnabled}")
            webViewEnabled.set(config.isAppListWebViewEnabled)
        }
        Ignite.getDefaultController().eventManager.registerCallback(configUpdateCallback)
    }

    /**
     * True only when the config asks to constrain tasks for AER and either the device is not yet
     * provisioned or AER was detected. For example, with the config flag on, a provisioned device
     * with aerEnabled false gives false.
     */
    override fun isAerPending(context: Context): Boolean {
        val shouldConstrainBackgroundTasksForAer = Ignite.getDefaultController().igniteConfig.shouldConstrainBackgroundTasksForAer()
        val pending = shouldConstrainBackgroundTasksForAer && (!DeviceInfoUtils.isDeviceProvisioned(context) || aerEnabled)
        Logger.d("$logTag Pending Wizard Constraint Manager " +
                "check isAerPending :: constrain = $shouldConstrainBackgroundTasksForAer, " +
                "aerEnabled = $aerEnabled")
        return pending
    }

    fun isLauncherActive(): Boolean {
        Logger.d("$logTag isLauncherActive: $launcherActive")
        return launcherActive
    }

    /**
     * All three must hold: the config constrain flag together with Ignite set as launcher, the
     * web-view option, and wizardPendingConstraint. If any one is false, wizard-constrained tasks
     * are not held back.
     */
    override fun isWizardPending(context: Context): Boolean {
        val isOOBE = AfterWizardHelper.isIgniteSetAsLauncher(context)
        val shouldConstrainBackgroundTasksForWizard =  Ignite.getDefaultController().igniteConfig.shouldConstrainBackgroundTasksForWizard()
        val constrain = shouldConstrainBackgroundTasksForWizard && isOOBE
        val webViewEnabledValue = webViewEnabled.get()

        Logger.d("$logTag Pending Wizard Constraint Manager " +
                "check isWizardPending :: isOOBE = $isOOBE, constrain = $constrain, " +
                "webViewEnabled = $webViewEnabledValue, wizardPendingOrActive = $wizardPendingConstraint")

        return  constrain && webViewEnabled.get() && wizardPendingConstraint
    }

    /**
     * Unlike isWizardPending, it ignores config and web-view state and also counts wizardActive
     * and overlayActive directly.
     */
    fun isWizardPendingOrActive(): Boolean {
        val activeOrPending = wizardActive || overlayActive || wizardPendingConstraint
        Logger.d("$logTag isWizardActive: $activeOrPending")
        return activeOrPending
    }

    /**
     * Each setter updates one raw flag and calls updateConstraints only on a real change, so
     * repeating the same value triggers no re-evaluation.
     */
    @Synchronized
    fun setAfterWizardPending(pending: Boolean) {
        Logger.d("$logTag set AfterWizard Pending = $pending")
        if (afterWizardPending != pending) {
            afterWizardPending = pending
            updateConstraints()
        }
    }

    @Synchronized
    fun setLauncherActive(active: Boolean) {
        Logger.d("$logTag set Launcher Loading Screen Active = $active")
        if (launcherActive != active) {
            launcherActive = active
            updateConstraints()
        }
    }

    @Synchronized
    fun setLauncherPending(pending: Boolean) {
        Logger.d("$logTag set Launcher Loading Screen Pending = $pending")
        if (launcherPending != pending) {
            launcherPending = pending
            updateConstraints()
        }
    }

    @Synchronized
    fun setOverlayActive(active: Boolean) {
        Logger.d("$logTag set Overlay Active = $active")
        if (overlayActive != active) {
            overlayActive = active
            updateConstraints()
        }
    }

    @Synchronized
    fun setWizardActive(active: Boolean) {
        Logger.d("$logTag set Wizard Active = $active")
        if (wizardActive != active) {
            wizardActive = active
            updateConstraints()
        }
    }

    /**
     * Starts the Knox AER polling loop on a dedicated HandlerThread. It returns early if the AER
     * constraint is disabled in config or a loop is already running.
     */
    @Synchronized
    fun start(context: Context) {
        if (!Ignite.getDefaultController().igniteConfig.shouldConstrainBackgroundTasksForAer()) {
            Logger.d("$logTag | start: PendingWizardConstraintManager " +
                    "AER Polling Loop disabled. Exit")
            return
        }
        if (pollingHandler != null) {
            Logger.d("$logTag | start: PendingWizardConstraintManager " +
                    "AER Polling Loop - handler.run and return")
            return
        }

        Logger.d("$logTag | start: PendingWizardConstraintManager " +
                "AER Polling Loop - thread create and start")
        val handlerThread = HandlerThread("AerConstraintCheckerHandlerThread")
        handlerThread.start()

        val handler = Handler(handlerThread.looper)
        pollingHandler = handler

        // Each pass asks the Knox enterprise manager for AER modes; a missing manager or
        // implementation counts as not detected.
        handler.post(object : Runnable {
            override fun run() {
                Logger.d("$logTag | start: PendingWizardConstraintManager " +
                        "AER Polling Loop - run loop")

                val isDeviceProvisioned = DeviceInfoUtils.isDeviceProvisioned(context)
                val knoxEnterpriseManager = KnoxEnterpriseManager.getInstance(context)
                val impl= knoxEnterpriseManager?.getImpl()
                val wpcodEnabled = impl?.isKnoxAerWpcodPoEnabled() ?: false
                val doEnabled = impl?.isKnoxAerDoEnabled() ?: false

                val knoxAerDetectedState = (wpcodEnabled || doEnabled)
                // Only a change in detection calls updateConstraints, which copies the new value
                // into aerEnabled.
                if (knoxAerDetected != knoxAerDetectedState) {
                    knoxAerDetected = knoxAerDetectedState
                    updateConstraints()
                }

                // Detection ends the loop: it reports, hibernates, then calls stop, which quits
                // this thread's looper.
                if (knoxAerDetected) {
                    Logger.d("$logTag | Knox AER report uEvent AER_HIBERNATE_ENTER")
                    reportAerEvents(wpcodEnabled, doEnabled, context)
                    startHibernation(context) // Execute Hibernate
                    stop()
                } else {// Knox AER state is Not detected
                    // A provisioned device without AER ends polling at once.
                    if (isDeviceProvisioned) {
                        Logger.d("$logTag | GSW is Complete and Knox AER is not detected - Stop the Knox AER Polling")
                        stop()
                    } else {
                        // limit this polling to 60 minutes with 1 sec. interval
                        if (pollingCycles >= 3600) {
                            Logger.d("$logTag | Max Polling Cycle is reached and Knox AER is not detected - Stop the Knox AER Polling")
                            stop()
                        } else {
                            // The counter rises before each reschedule, so after the 3600th
                            // reschedule the next pass takes the stop branch.
                            pollingCycles++
                            // Post to wait for AER Auto Hibernation Event
                            pollingHandler?.postDelayed(this, 1000L)
                        }
                    }
                }
            }
        })

    }

    /**
     * Sends the AER uEvents at most once per secure storage. The sent flag is written before
     * reporting, so later calls return early even if a report throws. One mode event is sent for
     * each enabled mode, followed by the hibernate-enter event.
     */
    fun reportAerEvents(wpcodPoEnabled:Boolean, doEnabled: Boolean, context: Context){
        val secureStorage = IgniteSecureStorage(context)
        val keyAppListUEventsAlreadySent = secureStorage.getBoolean("keyAppListAerUeventsAlreadySentSharedPref", false)
        if (keyAppListUEventsAlreadySent) {
            return
        }

        secureStorage["keyAppListAerUeventsAlreadySentSharedPref"] =
            true

        LegacyUUIDHelper().getUUID(false)

        if (wpcodPoEnabled){
            Logger.d("$logTag | Knox AER report uEvent AER_WPCOD_PO_MODE_DETECTED")
            ReportingUtils.getReportingFacade().report(MedusaReportingEvent.AerWpcodPoModeDetectedEvent())
        }
        if (doEnabled){
            Logger.d("$logTag | Knox AER report uEvent AER_DO_MODE_DETECTED")
            ReportingUtils.getReportingFacade().report(MedusaReportingEvent.AerDoModeDetectedEvent())

        }
        ReportingUtils.getReportingFacade().report(MedusaReportingEvent.AerHibernateEnterEvent())
    }

    /**
     * Quits the polling thread's looper and clears pollingHandler so a later start can build a new
     * loop. It then forces re-evaluation even when no derived flag changed.
     */
    @Synchronized
    fun stop() {
        pollingHandler?.let {
            it.looper.quit()
            pollingHandler = null
        }
        updateConstraints(true)
    }

    /**
     * Uses the configured hibernation duration when it is positive, otherwise the integer
     * resource; for example, a configured 0 falls back to the resource value. A provisioned device
     * hibernates immediately, then updates launcher status on the calling thread. Otherwise both
     * steps go to the main looper. There the launcher update is posted at once and hibernation
     * runs 10 * 1000 = 10000 ms later, which reverses their order.
     */
    fun startHibernation(context: Context) {

        Logger.d("$logTag | AER doHibernate")

        val defaultAerHibernationDuration = context.resources.getInteger(R.integer.default_aer_hibernation_period)
        Logger.d("$logTag | doHibernate defaultAerHibernationDuration = $defaultAerHibernationDuration")

        val configuredAerHibernationDuration = Ignite.getDefaultController().igniteConfig.aerHibernationDurationInSeconds()
        Logger.d("$logTag | doHibernate configured setting aerHibernationDuration = $configuredAerHibernationDuration")

        val aerHibernationDuration = if (configuredAerHibernationDuration > 0L) {
            configuredAerHibernationDuration.toLong()
        } else {
            defaultAerHibernationDuration.toLong()
        }

        if (DeviceInfoUtils.isDeviceProvisioned(context)) {

            Logger.d("$logTag | doHibernate start HibernationHelper with no delay")

            val hibernationHelper = HibernationHelper.getInstance()
            hibernationHelper?.checkServerResponse(true, aerHibernationDuration, 0)

            Logger.d("$logTag | doHibernate Hibernation entered, update launcher enabled/disabled status")

            val afterWizardHelper = AfterWizardHelper(context)
            afterWizardHelper.determineIsSpecialFlow(false)

        } else {

            val mainHandler = Handler(Looper.getMainLooper())

            mainHandler.postDelayed({
                runHibernation(aerHibernationDuration)
            }, 10 * 1000L)

            mainHandler.post {
                updateLauncherStatus(context)
            }
        }
    }
}
