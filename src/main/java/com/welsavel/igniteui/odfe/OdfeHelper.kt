/*
 * Decides whether and how this flow runs in either of two versions, V1 or V2, and schedules its
 * timed tasks on the "igniteDynamicTasks" queue. Each version is resolved from UiConfig flags or
 * from a numeric list type. Persistent flags such as acceptance, opt-out, skip-next and
 * initialized live in OdfeStorageUtils, and the state methods read and sometimes clear them. The
 * resulting OdfeState tells the caller whether to show an onboarding or GMBA notification, just
 * run dynamic, or stop. Scheduling methods dismiss and post initializer, interval, retargeting and
 * notification tasks, none of them retried, and route V1 and V2 to separate task ids by the
 * "odfeApplicationIdKey" attribute.
 */
package com.welsavel.igniteui.odfe

import android.content.Context
import android.os.Process

import androidx.annotation.VisibleForTesting

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.event.EventManager
import com.welsavel.ignite.generic.PrerequisitesChecker
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.notification.IgniteNotificationManagerHelper
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.Source
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.ignite.task.TaskSet
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.odfe.taskworkers.OdfeInitializerTaskWorker
import com.welsavel.igniteui.odfe.taskworkers.OdfeIntervalTaskWorker
import com.welsavel.igniteui.odfe.taskworkers.OdfeNotificationTaskWorker
import com.welsavel.igniteui.odfe.taskworkers.OdfeRetargetingTaskWorker
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.util.RepostNotificationsUtils

@Suppress("MULTI_LINE_IF_ELSE", "INAPPLICABLE_JVM_NAME", "MemberVisibilityCanBePrivate")
class OdfeHelper
@JvmOverloads
constructor(private val context: Context, private val odfeStorageUtils: OdfeStorageUtils = OdfeStorageUtils(context)) {
    companion object {
        private val logTag = "[${OdfeHelper::class.java.simpleName}]"
        /**
         * Each version has its own initializer and interval task id, so V1 and V2 timers can be
         * checked and dismissed independently on the shared queue.
         */
        @VisibleForTesting
        const val ODFE_INITIALIZATION_TASK_ID = 800210
        @VisibleForTesting
        const val ODFE_INTERVAL_TASK_ID = 800211
        @VisibleForTesting
        const val ODFE_NOTIFICATION_TASK_ID = 800212

        @VisibleForTesting
        const val ODFE_V2_RETARGETING_TASK_ID = 800213
        @VisibleForTesting
        const val ODFE_V2_INITIALIZATION_TASK_ID = 800214
        @VisibleForTesting
        const val ODFE_V2_INTERVAL_TASK_ID = 800215

        // ListType list for ODFE V1
        private val v1ListTypes = listOf(800201)

        // ListType list for ODFE V2
        @Suppress("MemberVisibilityCanBePrivate")
        private val v2ListTypes = listOf(
            800401,
            800404,
            800403
        )

        /**
         * V1 is tested first; since the two lists share no value, the order only matters if they
         * are edited to overlap. Any unlisted value, such as -1, gives NONE.
         */
        @JvmStatic
        fun getOdfeVersionForListType(listType: Int) = when {
            isOdfeV1ListType(listType) -> OdfeVersion.V1
            isOdfeV2ListType(listType) -> OdfeVersion.V2
            else -> OdfeVersion.NONE
        }

        @JvmStatic
        fun isOdfeListType(listType: Int) = isOdfeV1ListType(listType) || isOdfeV2ListType(listType)

        @JvmStatic
        fun isOdfeV1ListType(listType: Int) = v1ListTypes.contains(listType)

        @JvmStatic
        fun isOdfeV2ListType(listType: Int) = v2ListTypes.contains(listType)

        /**
         * Yields the OID label written into reporting metadata, or an empty string for a list type
         * of neither version.
         */
        fun getOidFromListType(listType: Int) = when (getOdfeVersionForListType(listType)) {
            OdfeVersion.V1 -> "ODFE auto-enroll"
            OdfeVersion.V2 -> "ODFE"
            OdfeVersion.NONE -> ""
        }
    }

    // ODFE tasks are never retried
    @Suppress("SameParameterValue", "MemberVisibilityCanBePrivate")
    fun createRetryLogic() = TaskRetryLogic.Builder()
        .maxRetries(0)
        .build()

    // Writes notificationType and OID into the caller's map in place, so the map passed in must
    // really be mutable even though the parameter is typed as Map.
    fun addOdfeMetadata(notificationType: String, metadata: Map<String, *>, listType: Int) {
        // The cast only changes the static type; the same map object is written to, which is how
        // enrollUnenrolledUser's local map receives the values.
        @Suppress("UNCHECKED_CAST", "NAME_SHADOWING") val metadata = metadata as MutableMap<String, Any?>
        val odfeVersion = getOdfeVersionForListType(listType)
        when (odfeVersion) {
            OdfeVersion.V1 -> {
                metadata["notificationType"] = notificationType
                metadata["OID"] = "ODFE auto-enroll"
            }
            OdfeVersion.V2 -> {
                // The accepting process id is stored by setV2UserAcceptancePid; comparing it with
                // the current pid separates a later process from the one in which acceptance
                // happened.
                val pid = Process.myPid()
                // Example: acceptance true, stored pid 1200, current pid 3400 gives
                // TYPE_ODFE_GMBA's type. If the pids match or acceptance is false, the given
                // notificationType is kept.
                metadata["notificationType"] = if (isV2UserAcceptance() && getV2UserAcceptancePid() != pid) {
                    Types.TYPE_ODFE_GMBA.notificationType
                } else {
                    notificationType
                }
                metadata["OID"] = "ODFE"
                // Repost metadata gets the original notificationType, not the possibly replaced
                // GMBA type written above.
                RepostNotificationsUtils.addRepostMetadata(metadata, notificationType)
            }
            OdfeVersion.NONE -> {
                Logger.d("$logTag Not adding ODFE metadata for unknown version.")
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun getOdfeStateV1(canShowNotifications: Boolean): OdfeState {
        Logger.d("$logTag Getting Odfe State for V1")
        return when {
            // Checked first, so an opted-out user never consumes the skip-next flag in the next
            // branch.
            !odfeStorageUtils.isOdfeUserAcceptance -> OdfeState.OdfeDisabled(OdfeDisabledReason.OptOutForever)
            // Reading this flag also clears it, so a skip affects exactly one evaluation. A second
            // call right after returns to the normal result.
            odfeStorageUtils.getAndClearOdfeUserSkipNextSubscription() -> OdfeState.OdfeDisabled(OdfeDisabledReason.SkippedNextInterval)
            // Without notification permission, a user who succeeded before still gets the dynamic
            // run without a notification, while a user who never succeeded is disabled.
            !canShowNotifications -> {
                if (odfeStorageUtils.odfeWasSuccessfulAtLeastOnce) {
                    OdfeState.OdfeSuccess(OdfeSuccessVariant.JustRunDynamic)
                } else {
                    OdfeState.OdfeDisabled(OdfeDisabledReason.NoNotificationPermission)
                }
            }
            else -> OdfeState.OdfeSuccess(OdfeSuccessVariant.ShowGmbaNotificationAndRunDynamic)
        }
    }

    // Opt-out and the one-shot skip flag come first, then acceptance, then permission and the
    // retargeting origin pick between onboarding, retargeted onboarding and the two V2-specific
    // disabled reasons.
    fun getOdfeStateV2(
        canShowNotifications: Boolean,
        uiConfig: UiConfig,
        isLaunchedFromRetargetingTask: Boolean
    ): OdfeState {
        Logger.d("$logTag Getting Odfe State for V2")
        return when {
            // Being opted out forever short-circuits the when, so the skip-next flag below is left
            // untouched.
            odfeStorageUtils.odfeV2OptOutForever -> OdfeState.OdfeDisabled(OdfeDisabledReason.OptOutForever)
            odfeStorageUtils.getAndClearOdfeV2UserSkipNextSubscription() -> OdfeState.OdfeDisabled(OdfeDisabledReason.SkippedNextInterval)
            // An accepted user gets a success variant even without notification permission, unlike
            // V1, which also requires a past success.
            odfeStorageUtils.odfeV2UserAcceptance -> {
                Logger.d("$logTag OdfeV2 User acceptance true")
                if (!canShowNotifications) {
                    Logger.d("$logTag OdfeV2 cant show notification just running dynamic")
                    OdfeState.OdfeSuccess(OdfeSuccessVariant.JustRunDynamic)
                } else {
                    Logger.d("$logTag OdfeV2 Showing Gmba Notification and calling dynamic.")
                    OdfeState.OdfeSuccess(OdfeSuccessVariant.ShowGmbaNotificationAndRunDynamic)
                }
            }
            // Reached only for users who have not accepted. A retargeting launch succeeds only if
            // retargeting is enabled in UiConfig, while any other launch shows the plain
            // onboarding notification.
            canShowNotifications -> {
                if (isLaunchedFromRetargetingTask) {
                    if (uiConfig.odfeRetargetingEnabled()) {
                        OdfeState.OdfeSuccess(OdfeSuccessVariant.ShowOnboardingNotificationWithRetarget)
                    } else {
                        OdfeState.OdfeDisabled(OdfeDisabledReason.CannotShowNotificationForV2Retargeting)
                    }
                } else {
                    OdfeState.OdfeSuccess(OdfeSuccessVariant.ShowOnboardingNotification)
                }
            }
            else -> {
                // With no permission and no acceptance the result is always disabled; only the
                // reason depends on whether the retargeting task caused the launch.
                if (isLaunchedFromRetargetingTask) {
                    OdfeState.OdfeDisabled(OdfeDisabledReason.CannotShowNotificationForV2Retargeting)
                } else {
                    OdfeState.OdfeDisabled(OdfeDisabledReason.NoNotificationPermissionForV2Initializer)
                }
            }
        }
    }

    // Dismisses all three V2 task ids on the shared queue; V1 ids are untouched.
    fun cancelAllOdfeV2Timers() = with(TaskManager.getInstance("igniteDynamicTasks")) {
        dismiss(ODFE_V2_INITIALIZATION_TASK_ID)
        dismiss(ODFE_V2_INTERVAL_TASK_ID)
        dismiss(ODFE_V2_RETARGETING_TASK_ID)
    }

    // Dismisses V1 tasks only if one of them is enqueued, in progress or constrained. The
    // initialized flag is cleared whether or not a task was found.
    fun checkShouldDisableOdfeV1Timer(taskManager: TaskManager) {
        if (taskManager.isTaskEnqueuedOrInProgressOrConstrained(ODFE_INITIALIZATION_TASK_ID) ||
            taskManager.isTaskEnqueuedOrInProgressOrConstrained(ODFE_INTERVAL_TASK_ID)
        ) {
            // odfe timer should not go off in the future
            Logger.d("$logTag Disabling future All odfe tasks.")
            taskManager.dismiss(ODFE_INITIALIZATION_TASK_ID)
            taskManager.dismiss(ODFE_INTERVAL_TASK_ID)
        }
        // Clearing the flag lets a later run treat V1 initialization as not having happened yet.
        clearHasOdfeHasHappened()
    }

    @VisibleForTesting
    fun clearHasOdfeHasHappened() {
        Logger.d("$logTag Clearing OdfeFirstHasHappened")
        odfeStorageUtils.odfeInitialized = false
    }

    fun clearHasOdfeV2HasHappened() {
        Logger.d("$logTag Clearing OdfeV2FirstHasHappened")
        odfeStorageUtils.odfeV2Initialized = false
    }

    // Switches V2 from its interval timer to its retargeting timer. If no TaskManager exists for
    // the queue, nothing is dismissed or scheduled.
    fun clearIntervalTimerAndScheduleRetargetingTimer(attributes: Attributes, retargetingDelay: Long) {
        val taskManager = TaskManager.getInstance("igniteDynamicTasks")
        if (taskManager != null) {
            Logger.d("$logTag Dismissing Odfe V2 Task")
            taskManager.dismiss(ODFE_V2_INTERVAL_TASK_ID)
            // Changes the caller's attributes object, so the retargeting task and any later use of
            // these attributes carry list type 800401.
            attributes.putInt(
                "odfeApplicationIdKey",
                800401
            )
            Logger.d("$logTag Starting Retargeting Task")
            startOdfeRetargetingTaskWorker(attributes, retargetingDelay, taskManager)
        } else {
            Logger.d("$logTag clearRetargetingTimerAndScheduleIntervalTimer: TaskManager null for igniteDynamicTasks")
        }
    }

    // Mirror of the retargeting switch: dismisses the retargeting task and starts the interval
    // task on the same queue.
    fun clearRetargetingTimerAndScheduleIntervalTimer(attributes: Attributes, intervalDelay: Long) {
        val taskManager = TaskManager.getInstance("igniteDynamicTasks")
        if (taskManager != null) {
            Logger.d("$logTag Dismissing Retargeting Task")
            taskManager.dismiss(ODFE_V2_RETARGETING_TASK_ID)
            // List type 800404 is in the V2 list, so startOdfeIntervalTaskWorker below resolves V2
            // and posts ODFE_V2_INTERVAL_TASK_ID.
            attributes.putInt(
                "odfeApplicationIdKey",
                800404
            )
            Logger.d("$logTag Starting Interval Task")
            startOdfeIntervalTaskWorker(attributes, intervalDelay, taskManager)
        } else {
            Logger.d(
                "$logTag clearRetargetingTimerAndScheduleIntervalTimer: TaskManager null " +
                    "for igniteDynamicTasks"
            )
        }
    }

    @VisibleForTesting
    fun createNextOdfeDelay(interval: Long): Long {
        val millisecondMultiplier = if (odfeStorageUtils.odfeIntervalOverride) {
            Logger.d("$logTag #### Using Odfe override to set Odfe delay to minutes instead of days ####")
            60_000L
        } else {
            86_400_000L
        }
        Logger.d("$logTag Delay is $interval * $millisecondMultiplier")
        // Example: interval 3 gives 3 * 86,400,000 = 259,200,000 ms normally, or 3 * 60,000 =
        // 180,000 ms with the override.
        return interval * millisecondMultiplier
    }

    // Both checks are independent, so when the configured trigger point is itself "config" both
    // events 800200 and 800400 are sent.
    private fun sendOdfeScheduleEvent(uiConfig: UiConfig, eventManager: EventManager, launchedFrom: String) {
        if (launchedFrom == "config") {
            Logger.d("$logTag sendOdfeScheduleEvent Odfe launched")
            eventManager.sendEvent(800200)
        }
        // The V2 event fires only when the caller's trigger point string matches the one
        // configured in UiConfig.
        if (launchedFrom == uiConfig.odfeLaunchTriggerPoint()) {
            Logger.d("$logTag sendOdfeScheduleEvent Odfe V2 launched from $launchedFrom trigger point")
            eventManager.sendEvent(800400)
        }
    }

    // Moves a user from never-enrolled to enrolled and reports it once. Users already enrolled or
    // not enrolled are left unchanged and nothing is reported.
    fun enrollUnenrolledUser(attributes: Attributes) {
        val reportingMetaDataMap = mutableMapOf<String, Any>()
        // The metadata is filled with V1 values for list type 800201 before the check, even if no
        // report is sent.
        addOdfeMetadata("odfeGMBA", reportingMetaDataMap, 800201)
        // Only OdfeNeverEnrolled is promoted, so a user who opted out stays OdfeNotEnrolled.
        if (odfeStorageUtils.odfeUserAcceptance == OdfeUserState.OdfeNeverEnrolled) {
            Logger.d("$logTag setting user to Enrolled state")
            odfeStorageUtils.odfeUserAcceptance = OdfeUserState.OdfeEnrolled
            report(
                MedusaReportingEvent.OdfeSubscribedByAutoEnrollment(attributes, reportingMetaDataMap),
                SourceUtil.getSourceFromListType(800201)
            )
        }
    }

    fun forceOdfeUserAcceptance() {
        odfeStorageUtils.odfeUserAcceptance = OdfeUserState.OdfeEnrolled
    }

    // Gives the list type used for the GMBA application for the configured version, or -1 when
    // neither version is configured.
    fun getApplicationIdForGmba(uiConfig: UiConfig) =
        when (getOdfeVersion(uiConfig)) {
            OdfeVersion.V1 -> 800201
            OdfeVersion.V2 -> 800404
            OdfeVersion.NONE -> -1
        }

    fun getOdfeInitializationHappened() = odfeStorageUtils.odfeInitialized

    // The defaults pull the config from UIController and notification permission from the system,
    // so a no-argument call depends on the running app state.
    @JvmName("getOdfeState")
    @JvmOverloads
    fun getOdfeState(
        uiConfig: UiConfig = UIController.getInstance().igniteConnector.uiConfig,
        canShowNotifications: Boolean = IgniteNotificationManagerHelper.checkNotificationsAreEnabled(context),
        isLaunchedFromRetargetingTask: Boolean = false
    ) = when (getOdfeVersion(uiConfig)) {
        OdfeVersion.V1 -> getOdfeStateV1(canShowNotifications)
        OdfeVersion.V2 -> getOdfeStateV2(canShowNotifications, uiConfig, isLaunchedFromRetargetingTask)
        OdfeVersion.NONE -> OdfeState.OdfeDisabled(OdfeDisabledReason.Config)
    }

    @Suppress("unused", "RedundantSuppression")
    fun getOdfeV2InitializationHappened(): Boolean = odfeStorageUtils.odfeV2Initialized

    // Whenever odfeEnabledAndEnrollUser is true the result is V1, whatever odfeEnabled is. V2
    // needs odfeEnabled with that flag false.
    fun getOdfeVersion(uiConfig: UiConfig) = when {
        uiConfig.odfeEnabled() && uiConfig.odfeEnabledAndEnrollUser() -> OdfeVersion.V1
        uiConfig.odfeEnabledAndEnrollUser() -> OdfeVersion.V1
        uiConfig.odfeEnabled() -> OdfeVersion.V2
        else -> OdfeVersion.NONE
    }

    // Set by setV2UserAcceptancePid and compared with Process.myPid in addOdfeMetadata.
    fun getV2UserAcceptancePid(): Int = odfeStorageUtils.odfeV2UserAcceptancePid

    // A task counts as set only if it is enqueued or constrained. A task that is already running
    // is not counted, unlike the V1 check in checkShouldDisableOdfeV1Timer.
    fun isAnyOdfeV2TimerSet(taskManager: TaskManager): Boolean {
        val initialTimer = (
            taskManager.isEnqueued(ODFE_V2_INITIALIZATION_TASK_ID) ||
                taskManager.isConstrained(ODFE_V2_INITIALIZATION_TASK_ID)
            )
        val intervalTimer =
            (taskManager.isEnqueued(ODFE_V2_INTERVAL_TASK_ID) || taskManager.isConstrained(ODFE_V2_INTERVAL_TASK_ID))
        val retargetingTimer =
            (
                taskManager.isEnqueued(ODFE_V2_RETARGETING_TASK_ID) ||
                    taskManager.isConstrained(ODFE_V2_RETARGETING_TASK_ID)
                )
        Logger.d("$logTag isAnyOdfeV2TimerSet: initial: $initialTimer,interval: $intervalTimer,retargeting: $retargetingTimer")
        return initialTimer || intervalTimer || retargetingTimer
    }

    // Same enqueued-or-constrained rule applied to the V1 interval task alone.
    fun isOdfeIntervalTaskAlreadySet(taskManager: TaskManager): Boolean {
        val taskStillGoing = (
            taskManager.isEnqueued(ODFE_INTERVAL_TASK_ID) ||
                taskManager.isConstrained(ODFE_INTERVAL_TASK_ID)
            )
        return taskStillGoing
    }

    fun isOdfeV2IntervalTaskAlreadySet(taskManager: TaskManager): Boolean {
        val taskStillGoing = (
            taskManager.isEnqueued(ODFE_V2_INTERVAL_TASK_ID) ||
                taskManager.isConstrained(ODFE_V2_INTERVAL_TASK_ID)
            )
        return taskStillGoing
    }

    fun isOdfeV2RetargetingTaskAlreadySet(taskManager: TaskManager): Boolean {
        val taskStillGoing = (
            taskManager.isEnqueued(ODFE_V2_RETARGETING_TASK_ID) ||
                taskManager.isConstrained(ODFE_V2_RETARGETING_TASK_ID)
            )
        return taskStillGoing
    }

    fun isOdfeV2UserSkipNextSubscription() = odfeStorageUtils.isOdfeV2UserSkipNextSubscription

    fun isUserAcceptance() = odfeStorageUtils.isOdfeUserAcceptance

    fun isV2UserAcceptance(): Boolean = odfeStorageUtils.odfeV2UserAcceptance

    // Sends through the default Ignite controller's reporting facade; source may be null.
    fun report(reportingEvent: ReportingEvent, source: Source?) {
        Ignite.getDefaultController().reportingFacade.report(reportingEvent, source)
    }

    fun sendOdfeScheduleEventTriggeredFromConfig(uiConfig: UiConfig, eventManager: EventManager) {
        sendOdfeScheduleEvent(uiConfig, eventManager, "config")
    }

    fun sendOdfeScheduleEventTriggeredFromFota(uiConfig: UiConfig, eventManager: EventManager) {
        sendOdfeScheduleEvent(uiConfig, eventManager, "fota")
    }

    fun sendOdfeScheduleEventTriggeredFromOobe(uiConfig: UiConfig, eventManager: EventManager) {
        sendOdfeScheduleEvent(uiConfig, eventManager, "oobe")
    }

    fun sendOdfeScheduleEventTriggeredFromSU(uiConfig: UiConfig, eventManager: EventManager) {
        sendOdfeScheduleEvent(uiConfig, eventManager, "su")
    }

    // Opting out forever stores a different flag per version. V2 also dismisses all its timers,
    // while V1 only marks the user not enrolled and leaves its tasks on the queue.
    fun setHardOptOutForever(listType: Int) {
        val odfeVersion: OdfeVersion = getOdfeVersionForListType(listType)
        when (odfeVersion) {
            OdfeVersion.V1 -> {
                Logger.d("$logTag setHardOptOutForever disabling Odfe V1 from this point forward")
                odfeStorageUtils.odfeUserAcceptance = OdfeUserState.OdfeNotEnrolled
            }
            OdfeVersion.V2 -> {
                Logger.d("$logTag setHardOptOutForever: disabling Odfe V2 from this point forward")
                odfeStorageUtils.odfeV2OptOutForever = true
                cancelAllOdfeV2Timers()
            }
            OdfeVersion.NONE -> Logger.d("$logTag setHardOptOutForever: called with unknown odfe listType: $listType")
        }
    }

    fun setOdfeInitializationHappened() {
        Logger.d("$logTag Setting OdfeFirstHasHappened")
        odfeStorageUtils.odfeInitialized = true
    }

    fun setOdfeV2InitializationHappened() {
        Logger.d("$logTag Setting OdfeV2FirstHasHappened")
        odfeStorageUtils.odfeV2Initialized = true
    }

    fun setOdfeV2UserSkipNextSubscription() = odfeStorageUtils.setOdfeV2UserSkipNextSubscription()

    // Once set, this flag is never cleared here; getOdfeStateV1 relies on it to keep running
    // dynamic without notification permission.
    fun setOdfeWasSuccessful() {
        if (!odfeStorageUtils.odfeWasSuccessfulAtLeastOnce) {
            odfeStorageUtils.odfeWasSuccessfulAtLeastOnce = true
        }
    }

    // Unlike the hard opt-out, this only withdraws V2 acceptance and swaps the interval timer for
    // a retargeting timer, so the user can be asked again later.
    fun setSoftOptOutForever(attributes: Attributes, retargetingDelay: Long) {
        setV2UserAcceptance(false)
        clearIntervalTimerAndScheduleRetargetingTimer(attributes, retargetingDelay)
    }

    fun setV2UserAcceptance(accepted: Boolean) {
        odfeStorageUtils.odfeV2UserAcceptance = accepted
    }

    fun setV2UserAcceptancePid(pid: Int) {
        odfeStorageUtils.odfeV2UserAcceptancePid = pid
    }

    fun skipNextInterval() = odfeStorageUtils.setOdfeUserSkipNextSubscription()

    // The version comes from the list type stored in attributes. With no key the default -1
    // resolves NONE, so only an error is logged and nothing is posted.
    fun startOdfeInitializer(attributes: Attributes, initializerDelay: Long, taskManager: TaskManager) {
        val applicationId =
            attributes.getInt("odfeApplicationIdKey", -1)
        val odfeVersion = getOdfeVersionForListType(applicationId)

        Logger.d("$logTag  startOdfeInitializer from applicationId: $applicationId version: $odfeVersion")

        // The delay is multiplied by 1000, so the caller passes seconds; for example 30 becomes
        // 30,000 ms.
        val convertedDelay = (initializerDelay * 1000L)
        Logger.d("$logTag Starting OdfeInitializerTaskWorker with initialDelay = $convertedDelay")
        when (odfeVersion) {
            OdfeVersion.V1 -> {
                taskManager.post(
                    TaskInfo.Builder()
                        .setAttributes(attributes)
                        .setId(ODFE_INITIALIZATION_TASK_ID)
                        .setDelay(convertedDelay)
                        .setTaskRetryLogic(createRetryLogic())
                        .setTaskManagerQueue("igniteDynamicTasks")
                        .setTaskWorkerClassname(OdfeInitializerTaskWorker::class.java)
                        .build()
                )
            }
            OdfeVersion.V2 -> {
                taskManager.post(
                    TaskInfo.Builder()
                        .setAttributes(attributes)
                        .setId(ODFE_V2_INITIALIZATION_TASK_ID)
                        .setDelay(convertedDelay)
                        .setTaskRetryLogic(createRetryLogic())
                        .setTaskManagerQueue("igniteDynamicTasks")
                        .setTaskWorkerClassname(OdfeInitializerTaskWorker::class.java)
                        .build()
                )
            }
            OdfeVersion.NONE -> {
                Logger.e("$logTag Unable to Start initial odfe for applicationId: $applicationId")
            }
        }
    }

    // Here a missing list type defaults to 800201, a V1 value, so attributes without the key
    // schedule the V1 interval task.
    fun startOdfeIntervalTaskWorker(
        attributes: Attributes,
        intervalDays: Long,
        taskManager: TaskManager
    ) {
        val applicationId = attributes.getInt("odfeApplicationIdKey", 800201)
        val odfeVersion = getOdfeVersionForListType(applicationId)
        Logger.d("$logTag  startOdfeIntervalTaskWorker from applicationId: $applicationId version: $odfeVersion")

        // intervalDays goes through createNextOdfeDelay, so the override can shorten it to
        // minutes.
        val initialDelay = createNextOdfeDelay(intervalDays)
        Logger.d("$logTag Starting Odfe Interval with initialDelay = $initialDelay")
        when (odfeVersion) {
            OdfeVersion.V1 -> {
                taskManager.post(
                    TaskInfo.Builder()
                        .setId(ODFE_INTERVAL_TASK_ID)
                        .setAttributes(attributes)
                        .setDelay(initialDelay)
                        .setTaskManagerQueue("igniteDynamicTasks")
                        .setTaskRetryLogic(createRetryLogic())
                        .setTaskWorkerClassname(OdfeIntervalTaskWorker::class.java)
                        .build()
                )
            }
            OdfeVersion.V2 -> {
                taskManager.post(
                    TaskInfo.Builder()
                        .setId(ODFE_V2_INTERVAL_TASK_ID)
                        .setAttributes(attributes)
                        .setDelay(initialDelay)
                        .setTaskManagerQueue("igniteDynamicTasks")
                        .setTaskRetryLogic(createRetryLogic())
                        .setTaskWorkerClassname(OdfeIntervalTaskWorker::class.java)
                        .build()
                )
            }
            OdfeVersion.NONE -> {
                Logger.e("$logTag Unable to Start another odfe interval for applicationId: $applicationId")
            }
        }
    }

    @JvmOverloads
    fun startOdfeNotificationTaskWorker(
        attributes: Attributes,
        taskManager: TaskManager,
        delayMillis: Long? = null
    ) {
        // Builds a TaskSet on the shared queue. The notification worker always runs, preceded by a
        // PrerequisitesChecker task only when task 900003 is not already known to taskManager.
        TaskSet.Builder().apply {
            // If 900003 is already present, only the notification task is added, and it takes the
            // delay directly.
            if (taskManager.contains(900003)) {
                addTask(
                    TaskInfo.Builder()
                        .setAttributes(attributes)
                        .setTaskManagerQueue("igniteDynamicTasks")
                        .setId(ODFE_NOTIFICATION_TASK_ID)
                        .setDelay(delayMillis)
                        .setTaskRetryLogic(createRetryLogic())
                        .setTaskWorkerClassname(OdfeNotificationTaskWorker::class.java)
                )
            } else {
                // The delay sits on the prerequisite task, which is added first; the notification
                // task added after it has no delay of its own.
                addTask(
                    TaskInfo.Builder()
                        .setAttributes(attributes)
                        .setId(900003)
                        .setTaskManagerQueue("igniteDynamicTasks")
                        .setDelay(delayMillis)
                        .setTaskRetryLogic(createRetryLogic())
                        .setTaskWorkerClassname(PrerequisitesChecker::class.java)
                )
                    .addTask(
                        TaskInfo.Builder()
                            .setAttributes(attributes)
                            .setTaskManagerQueue("igniteDynamicTasks")
                            .setId(ODFE_NOTIFICATION_TASK_ID)
                            .setTaskRetryLogic(createRetryLogic())
                            .setTaskWorkerClassname(OdfeNotificationTaskWorker::class.java)
                    )
            }
        }.setTaskSetName("Start an Odfe Notification Flow")
            .start()
    }

    // Posts only the V2 retargeting task id and does not read the list type attribute, so it never
    // resolves a version.
    fun startOdfeRetargetingTaskWorker(
        attributes: Attributes,
        retargetingDays: Long,
        taskManager: TaskManager
    ) {
        // Converted like the interval delay: days, or minutes when the storage override is on.
        val initialDelay = createNextOdfeDelay(retargetingDays)
        Logger.d("$logTag Starting Odfe Retargeting Interval with initialDelay = $initialDelay")
        taskManager.post(
            TaskInfo.Builder()
                .setId(ODFE_V2_RETARGETING_TASK_ID)
                .setAttributes(attributes)
                .setDelay(initialDelay)
                .setTaskRetryLogic(createRetryLogic())
                .setTaskManagerQueue("igniteDynamicTasks")
                .setTaskWorkerClassname(OdfeRetargetingTaskWorker::class.java)
                .build()
        )
    }
}
