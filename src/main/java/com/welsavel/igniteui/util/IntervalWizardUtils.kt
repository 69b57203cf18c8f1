/*
 * Decides when to post the interval wizard notification, builds and displays it, and handles the
 * user's opt-out from it. checkAndShowIntervalWizardNotification runs a chain of early-return
 * checks: local opt-in, global notification opt-out, last-seen timestamp plus interval, window
 * validity, once-per-window hash, and suppression. It then hands the current window to
 * buildAndDisplayNotification, which also serves the delayed repost and reset paths. State is
 * shared through AppListHelper (seen timestamp, last handled window hash), secure storage (the
 * opt-in flag) and the intervalOptOutEnabled field. The opt-out dialog and the notification action
 * report events and write the opt-in flag through setLocalOptedIn.
 */
package com.welsavel.igniteui.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.CurrentEligibleWizardWindow
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotification
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.IntervalWizardOptOutActivity
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.notification.IgniteNotificationFactory
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.view.util.LocaleConfigHelper
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Process-wide singleton, so its mutable field and coroutine scope are shared by all callers.
 */
object IntervalWizardUtils {
    /**
     * Secure-storage key for the opt-in flag: getLocalOptedIn reads true when nothing is stored,
     * and confirmOptOut writes false.
     */
    const val KEY_INTERVAL_WIZARD_OPT_OUT = "IntervalWizardOptOut"

    /**
     * Used as the notification type in metadata and as the source passed to SourceUtil, so reports
     * and displayed notifications carry the same value.
     */
    const val NOTIFICATION_TYPE_INTERVAL_WIZARD = "IntervalWizardNotification"
    const val KEY_INTERVAL_WIZARD_SHARED_PREF = "keyIntervalWizardSharedPref"
    /**
     * Set only by checkAndShowIntervalWizardNotification; the repost and reset paths reuse
     * whatever value the last full check left, or false if none has run in this process.
     */
    private var intervalOptOutEnabled: Boolean = false

    /**
     * Receives true after the user confirms opt-out and false after cancelling; being a fun
     * interface, it can be passed as a lambda.
     */
    fun interface IntervalWizardOptOutCallback {
        fun onUserChoice(optedOut: Boolean)
    }

    /**
     * The IO scope is created on first use by a repost and is not bound to any lifecycle, so a
     * pending delayed repost keeps running after its caller is gone.
     */
    private val ioScope: Lazy<CoroutineScope> = lazy { CoroutineScope(Dispatchers.IO) }
    private val scope: CoroutineScope get() = ioScope.value

    /**
     * Adds the current eligible wizard window metadata to the provided map.
     */
    fun addWindowMetadata(
        context: Context,
        metadata: MutableMap<String, Any>
    ) {
        // Reads the window from the connector's UiConfig rather than a passed-in one; with no
        // current window the map is left unchanged.
        val uiConfig = IgniteConnector.getInstance(context).uiConfig
        val currentWindow = uiConfig.intervalWizardCurrentWindow()
        if (currentWindow != null) {
            metadata["intervalWizardWindow"] = currentWindow.asMetadata()
        }
    }

    /**
     * Checks if the interval wizard notification should be shown based on the current eligible window.
     * If shown, also resets the repost count.
     */
    fun checkAndShowIntervalWizardNotification(
        context: Context,
        uiConfig: UiConfig
    ) {

        // Opt-in defaults to true, so a user who never opted out passes this check.
        val localOptedIn = getLocalOptedIn(context)
        if (!localOptedIn) {
            Logger.d("[IntervalWizardUtils] Interval Wizard is OptedOut")
            return
        }

        // The global first-boot notification opt-out stops the notification even when the local
        // flag is opted in.
        if (FirstBootOptOutNotificationUIGate.areNotificationsOptedOut()) {
            Logger.d("[IntervalWizardUtils] Interval Wizard Notification is OptedOut")
            return
        }

        val appListHelper = AppListHelper.getInstance(context)
        // The next check treats -1 as no stored timestamp; the repost and reset paths write 0
        // instead.
        var lastWizardSeenTimestamp = appListHelper.appListSeenTimestampForIntervalWizard

        // Untethered interval wizard without a stored timestamp is treated as seen for first-time use
        if (!uiConfig.wizardEnabled() && !uiConfig.mrWizardFlowEnabled()
            && uiConfig.intervalWizardCurrentWindow() != null
            && lastWizardSeenTimestamp == -1L
        ) {
            Logger.d("[IntervalWizardUtils] Enabling untethered Interval Wizard for first time use!")
            // 1 is the smallest value that passes the <= 0 check, and 1 ms plus any interval lies
            // long in the past, so the time check below passes at once. Only -1 qualifies here; a
            // 0 written by repost or reset stays 0, and the check stops.
            lastWizardSeenTimestamp = 1L
        }

        val currentWindow = uiConfig.intervalWizardCurrentWindow()
        val intervalMonths = uiConfig.intervalWizardIntervalMonths()
        Logger.d(
            "[IntervalWizardUtils] Interval Wizard Values: Wizard LastSeen: $lastWizardSeenTimestamp, " +
                    "Interval Months: $intervalMonths, Interval Window: $currentWindow"
        )

        // Any one of these stops the check: an unseen app list (0 or -1), a non-positive interval,
        // or no current window.
        if (lastWizardSeenTimestamp <= 0L || intervalMonths <= 0 || currentWindow == null) {
            Logger.d("[IntervalWizardUtils] Interval Wizard Not Enabled. AppList not seen or Invalid Interval Wizard Data")
            return
        }

        // The window name later becomes the locale lookup key in buildAndDisplayNotification, so
        // an empty name could not be resolved there.
        if (currentWindow.currentWindowFromDate == null
            || currentWindow.currentWindowToDate == null
            || currentWindow.currentWindowName.isNullOrEmpty()
            || currentWindow.currentWindowAppListWebviewUrl.isNullOrEmpty()
        ) {
            Logger.d("[IntervalWizardUtils] Interval Wizard Not Enabled. Invalid Data in CurrentIntervalWindow: $currentWindow")
            return
        }

        //calculate 30 days in ms
        val thirtyDaysMS = 30L * 24 * 60 * 60 * 1000

        //add required month in ms to timestamp
        val finalTimeStampMS = (lastWizardSeenTimestamp + intervalMonths * thirtyDaysMS)

        // Months are approximated as 30 days of 2,592,000,000 ms. For example, seen at T with
        // intervalMonths = 3 gives T + 7,776,000,000 ms, about 90 days, and the notification is
        // allowed only once the clock is strictly past that.
        if (System.currentTimeMillis() <= finalTimeStampMS) {
            Logger.d("[IntervalWizardUtils] Interval Wizard Not Enabled. $intervalMonths months not passed from last wizard seen.")
            return
        }

        //Show notification for only one time for this window
        val lastHandledWindowHashCode = appListHelper.lastHandledWindowHashCodeForIntervalWizard
        val currentWindowHashCode = currentWindow.hashCode()
        // A window whose hash differs from the stored one is treated as new. The new hash is
        // stored before the suppression check, so a suppressed window still counts as handled and
        // is not retried on later calls.
        if (lastHandledWindowHashCode == currentWindowHashCode) {
            Logger.d("[IntervalWizardUtils] Interval Wizard Notification already shown for CurrentIntervalWindow: $currentWindow")
            return
        }

        //Store current window hash code
        appListHelper.lastHandledWindowHashCodeForIntervalWizard = currentWindowHashCode

        val connectivityNotificationManager =
            ConnectivityNotificationManager.getInstance(context)
        val configuredLocaleOptions =
            LocaleConfigHelper(context).configuredLocaleOptions
        val appListOptions = appListHelper.configuredAppListOptions
        val connectivityConfig = Ignite.defaultController.igniteConfig
        val igniteMccMnc = Ignite.defaultController.deviceInfo.igniteMccMnc
        // The suppression helper gets the locale and app list options, the config, the APP_LIST_V2
        // resource flag and the MCC/MNC, which may be null.
        if (AppListSuppressionHelper.isAppListWillSuppress(
                context,
                connectivityNotificationManager,
                configuredLocaleOptions,
                connectivityConfig,
                igniteMccMnc?.mccMnc,
                context.resources.getBoolean(R.bool.APP_LIST_V2),
                appListOptions
            )
        ) {
            Logger.d("[IntervalWizardUtils] Interval Wizard is going to be suppress, so not showing Interval Notification")
            return
        }

        val overrideIntervalWizardOptOut = appListHelper.overrideIntervalWizardOptOut
        // Either the local override or the remote flag turns on the opt-out button; the result is
        // kept in the field for later reposts and resets.
        intervalOptOutEnabled = overrideIntervalWizardOptOut || uiConfig.intervalWizardNotificationOptOutEnabled()

        //Reset the Repost count
        RepostNotificationsUtils.iwRepostCount = 0

        Logger.d("[IntervalWizardUtils] Interval Wizard Notification is enabled and Showing for CurrentIntervalWindow: $currentWindow")
        // The repost count is zeroed just above, so each newly shown window starts its repost
        // sequence at 0.
        buildAndDisplayNotification(context, currentWindow, intervalOptOutEnabled)
    }

    /**
     * Copies the first app launched at timestamp to appList seen timestamp to replicate its behaviour
     */
    fun copyPreferenceValueForIntervalWizard(
        context: Context,
        wizardFirstLaunchedAt: Long
    ) {
        val appListHelper = AppListHelper.getInstance(context)
        // Copies only when the stored value is at or below 123456 and the first-launch value is
        // above it. For example, stored -1 with wizardFirstLaunchedAt 1700 does not copy, while
        // stored 0 with a larger launch time does.
        if (appListHelper.appListSeenTimestampForIntervalWizard > 123456L || wizardFirstLaunchedAt <= 123456L) {
            //Either IW data is already available in preference or app_list window is not yet seen by user
            Logger.d("[IntervalWizardUtils] Not copying value from KEY_FIRST_APP_LAUNCHED_AT for Interval Wizard Timestamp, " +
                    "because, Either Interval Wizard Timestamp is already populated or AppList was not shown to the user.")
        } else {
            Logger.d("[IntervalWizardUtils] Copying value from KEY_FIRST_APP_LAUNCHED_AT for Interval Wizard Timestamp.")
            appListHelper.appListSeenTimestampForIntervalWizard = wizardFirstLaunchedAt
        }
    }

    /**
     * Cancelling writes nothing to storage; it only reports false to the callback, which may be
     * null.
     */
    fun onNegativeClick(
        callback: IntervalWizardOptOutCallback?,
        dialog: DialogInterface,
        which: Int,
    ) {
        // Notify caller that user cancelled opt-out
        cancelOptOut(callback)
    }

    private fun cancelOptOut(callback: IntervalWizardOptOutCallback?) {
        callback?.onUserChoice(false)
    }

    fun onPositiveClick(
        callback: IntervalWizardOptOutCallback?,
        dialog: DialogInterface,
        which: Int,
    ) {
        // User confirmed opt-out; persist and notify caller
        confirmOptOut(callback)
    }

    /**
     * The flag is written with the application context. If no application instance exists, only
     * the callback runs, and it still receives true.
     */
    private fun confirmOptOut(callback: IntervalWizardOptOutCallback?) {
        val instance = AndroidApplicationInstance.getInstance()
        if (instance != null) {
            setLocalOptedIn(instance.applicationContext, false)
        }
        callback?.onUserChoice(true)
    }

    private fun buildAndDisplayNotification(
        context: Context,
        currentIntervalWindow: CurrentEligibleWizardWindow,
        optOutButtonEnabled: Boolean
    ) {
        val triggerSession: String
        val customSession: String
        // A fresh random UUID is made on each build, so each display or repost carries its own
        // custom session, while the trigger session is always inlife_webwizard.
        val triggerCustomSession = UUID.randomUUID().toString()
        triggerSession = "inlife_webwizard"
        customSession = triggerCustomSession
        val legacyUUIDHelper = LegacyUUIDHelper()
        // The scheduled report and the notification both carry this Medusa session id.
        val medusaSessionId = legacyUUIDHelper.getUUID(false)
        val localeConfigResources =
            AndroidApplicationInstance.mainRepo.locale.value
        // Spaces are stripped to form the locale key, so "Spring Window" becomes "SpringWindow". A
        // null name ends the method before anything is built.
        val key = currentIntervalWindow.currentWindowName?.replace(" ", "") ?: return
        val metaData = mutableMapOf<String, Any>()
        metaData["notificationType"] =
            NOTIFICATION_TYPE_INTERVAL_WIZARD
        metaData["intervalWizardWindow"] =
            currentIntervalWindow.asMetadata()
        RepostNotificationsUtils.addRepostMetadata(
            metaData,
            NOTIFICATION_TYPE_INTERVAL_WIZARD
        )
        var igniteNotification: IgniteNotification? = null
        // With no locale loaded yet, nothing is built, reported or shown.
        if (localeConfigResources != null) {
            try {
                // A missing window entry throws at !!, and a non-String value throws at the casts
                // below. Either case lands in the catch, so nothing is reported or displayed.
                val map: Map<String, Any> = (localeConfigResources.getWindow(key)!!)
                Logger.d("[IntervalWizardUtils] Interval Wizard Notification Locale Strings : $map")
                val optOutButton =
                    if (optOutButtonEnabled) localeConfigResources.intervalOptOutButtonText else ""
                // 700119 is the id that reportAndShowIntervalWizardOptOut maps back to the
                // interval wizard type.
                igniteNotification = IgniteNotificationFactory.buildIntervalWizardNotification(
                    context,
                    700119,
                    2,
                    triggerSession,
                    NOTIFICATION_TYPE_INTERVAL_WIZARD,
                    customSession,
                    medusaSessionId,
                    map["Title"] as String?,
                    map["Description"] as String?,
                    map["Action"] as String?,
                    map["Action2"] as String?,
                    optOutButton,
                    map["LargeIcon"] as String?,
                    map["Image"] as String?
                )
                // Reported only after the build succeeded, and before the session keys are added
                // to metaData below.
                Ignite.defaultController.reportingFacade.report(
                    MedusaReportingEvent.IntervalWizardNotificationScheduledEvent(
                        triggerSession,
                        medusaSessionId,
                        customSession,
                        context.packageName,
                        metaData
                    ), SourceUtil.getSource(NOTIFICATION_TYPE_INTERVAL_WIZARD)
                )
            } catch (e: Exception) {
                Logger.d("[IntervalWizardUtils] Interval Wizard Notification Exception: ${e.localizedMessage}")
            }
        }
        // The extra keys attach the trigger, package and session the notification was built with.
        if (igniteNotification != null) {
            metaData["triggerSource"] = triggerSession
            metaData["callingPackageName"] = context.packageName
            metaData["sessionId"] = customSession
            igniteNotification.setMetaData(metaData)
            IgniteNotificationManager.getInstance(context).display(igniteNotification)
        }
    }

    fun getLocalOptedIn(context: Context): Boolean {
        val secureStorage =
            IgniteSecureStorage(context, KEY_INTERVAL_WIZARD_SHARED_PREF)
        // Returns true when nothing is stored; the cast expects a Boolean under this key, which is
        // what setLocalOptedIn writes.
        return secureStorage.get(KEY_INTERVAL_WIZARD_OPT_OUT, true) as Boolean
    }

    fun showIntervalWizardOptOut(
        context: Context,
        callback: IntervalWizardOptOutCallback? = null
    ): AlertDialog? {
        // Returns null and shows nothing when the locale configuration has not loaded; otherwise
        // the returned dialog is already showing.
        val localeInfo = AndroidApplicationInstance.mainRepo.locale.value
        localeInfo?.let { localeConfiguration ->
            val localAlertBuilder =
                AlertDialog.Builder(context, R.style.AppDialogTheme)
            val alertDialog = localAlertBuilder.run {
                setMessage(localeConfiguration.intervalOptOutModalText)
                setTitle(localeConfiguration.intervalOptOutModalTitle)
                setNegativeButton(localeConfiguration.intervalOptOutModalNegative) { dialog: DialogInterface, which: Int ->
                    onNegativeClick(
                        callback,
                        dialog,
                        which
                    )
                }
                setPositiveButton(localeConfiguration.intervalOptOutModalPositive) { dialog: DialogInterface, which: Int ->
                    onPositiveClick(
                        callback,
                        dialog,
                        which
                    )
                }
                // Not cancelable, so the callback is reached only through one of the two buttons.
                setCancelable(false)
                create()
            }
            // The background is set on the window after create() and before show().
            alertDialog.window?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context.applicationContext, R.drawable.dialog_background
                )
            )
            alertDialog.show()
            return alertDialog
        }
        return null
    }

    fun reportAndShowIntervalWizardOptOut(
        context: Context,
        processId: String,
        sessionId: String,
        notificationId: Int
    ) {
        // Any id other than 700119 is reported as a plain wizard notification.
        val notificationType =
            if (notificationId == 700119) NOTIFICATION_TYPE_INTERVAL_WIZARD else "WizardNotification"

        Ignite.defaultController.reportingFacade.report(
            MedusaReportingEvent.IntervalWizardOptOutClickedFromNotificationEvent(
                processId,
                sessionId,
                context.packageName,
                HashMap<String, Any>().apply {
                    put(
                        "notificationType",
                        notificationType
                    )
                    //Report metadata of the current interval window
                    addWindowMetadata(context, this)
                })
        )

        Logger.d("[IntervalWizardUtils] Reporting Code: 600140 Name: APP_EVENT_OPT_OUT_BUTTON_CLICKED_FROM_NOTIFICATION")

        // Passes the notification id under notification_id and keeps the activity out of the
        // recents list.
        val optOutIntent = Intent(context, IntervalWizardOptOutActivity::class.java)
        optOutIntent.putExtra("notification_id", notificationId)
        optOutIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(optOutIntent)
    }

    fun repostIntervalWizardNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("[IntervalWizardUtils] repostIntervalWizardNotification: Count ${RepostNotificationsUtils.iwRepostCount + 1} of ${uiConfig.intervalWizardRepostLimit()}")
        val repostEnabled = uiConfig.intervalWizardRepostEnable()
        if (repostEnabled) {
            // The count is raised before the delay, so it also counts reposts that the later
            // opt-out check skips.
            RepostNotificationsUtils.iwRepostCount += 1
            scope.launch {
                val repostDelay = uiConfig.intervalWizardRepostDelaySeconds()
                // The delay is given in seconds; for example, 3600 waits one hour before anything
                // else runs.
                delay(repostDelay * 1000)
                // Opt-out is checked again after the delay, since the user may have opted out
                // while the repost waited.
                if (!getLocalOptedIn(context) || FirstBootOptOutNotificationUIGate.areNotificationsOptedOut()) {
                    Logger.d("[IntervalWizardUtils] Interval Wizard is OptedOut, skipping repost")
                    return@launch
                }
                val appListHelper = AppListHelper.getInstance(context)
                // The seen timestamp and window hash are cleared before display. The notification
                // is then built directly, skipping the interval and suppression checks of
                // checkAndShowIntervalWizardNotification.
                appListHelper.appListSeenTimestampForIntervalWizard = 0L
                appListHelper.lastHandledWindowHashCodeForIntervalWizard = 0
                val connectivityConfig =
                    IgniteConnector.getInstance(context).uiConfig
                // The window is read fresh after the delay, so it may differ from the one the
                // first notification used.
                val currentIntervalWindow = connectivityConfig.intervalWizardCurrentWindow()
                // Reuses intervalOptOutEnabled from the last full check.
                if (currentIntervalWindow != null) {
                    buildAndDisplayNotification(
                        context,
                        currentIntervalWindow,
                        intervalOptOutEnabled
                    )
                }
            }
        } else {
            Logger.d("[IntervalWizardUtils] Skipping repost since repost is not enabled.")
        }
    }

    fun resetIntervalWizardNotification() {
        // Runs at once, with no delay and no opt-out check, clearing the same two stored values as
        // a repost before displaying. Nothing happens without an application instance.
        val instance = AndroidApplicationInstance.getInstance()
        if (instance != null) {
            val context = instance.applicationContext
            val appListHelper = AppListHelper.getInstance(context)
            appListHelper.appListSeenTimestampForIntervalWizard = 0L
            appListHelper.lastHandledWindowHashCodeForIntervalWizard = 0
            val connectivityConfig =
                IgniteConnector.getInstance(instance.applicationContext).uiConfig
            val currentIntervalWindow: CurrentEligibleWizardWindow? =
                connectivityConfig.intervalWizardCurrentWindow()
            if (currentIntervalWindow != null) {
                buildAndDisplayNotification(
                    instance.applicationContext,
                    currentIntervalWindow,
                    intervalOptOutEnabled
                )
            }
        }
    }

    fun setLocalOptedIn(context: Context, value: Boolean) {
        val secureStorage =
            IgniteSecureStorage(context, KEY_INTERVAL_WIZARD_SHARED_PREF)
        // Writing false here makes checkAndShowIntervalWizardNotification and later reposts stop
        // at their opt-out checks.
        secureStorage[KEY_INTERVAL_WIZARD_OPT_OUT] = value
    }
}
