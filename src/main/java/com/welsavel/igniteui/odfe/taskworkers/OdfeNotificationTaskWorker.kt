/*
 * Decides, for one scheduled task, whether to show an onboarding notification, run a dynamic flow,
 * schedule a follow-up worker, or only report why nothing was shown. onStartTask checks that the
 * task inputs are present and hands off to run. run turns the requested application id into a list
 * type and gates it by the UI config flags. It then asks OdfeHelper for a state and branches on
 * that state's reason or variant, sending events through sendReport and scheduling interval or
 * retargeting workers through OdfeHelper. Each exit path of onStartTask calls jobDone() once. The
 * companion helpers build a notification, attach metadata, report it as scheduled and display it,
 * and need no worker instance.
 */
package com.welsavel.igniteui.odfe.taskworkers

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotification
import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.Source
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskWorker
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.newdynamic.DynamicUtils
import com.welsavel.igniteui.notification.IgniteNotificationFactory
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.odfe.OdfeDisabledReason
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.odfe.OdfeState
import com.welsavel.igniteui.odfe.OdfeSuccessVariant
import com.welsavel.igniteui.odfe.OdfeVersion
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.util.LocaleConfigResources

class OdfeNotificationTaskWorker : TaskWorker() {

    /**
     * Assigned at the start of run with a helper built from the task manager's context; reading it
     * before run has executed throws UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var odfeHelper: OdfeHelper

    /**
     * Returns false on every branch; completion is signalled separately through jobDone().
     */
    override fun onStartTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {
        Logger.d("$TAG starting OdfeNotificationTaskWorker")
        // The safe calls mean a null task makes all three values null, which prerequisitesMet then
        // rejects.
        val triggerSource = task?.attributes?.triggerSource
        val sessionId = task?.attributes?.sessionId
        val processId = task?.attributes?.processId

        if (prerequisitesMet(task, taskManager, sessionId, processId, triggerSource)) {
            // These non-null assertions hold only because prerequisitesMet has just checked each
            // value; loosening that check without changing this call would turn a skipped task
            // into a NullPointerException.
            run(task!!, taskManager!!, triggerSource!!, sessionId!!, processId!!)
        } else {
            // Each input is logged so the one that was null can be identified.
            Logger.d("$TAG stopping because prerequisites not met")
            Logger.d("$TAG task: $task")
            Logger.d("$TAG taskManager: $taskManager")
            Logger.d("$TAG sessionId: $sessionId")
            Logger.d("$TAG processId: $processId")
            Logger.d("$TAG triggerSource: $triggerSource")
            jobDone()
        }
        return false
    }

    /**
     * Stop requests are answered with false and nothing is cancelled here.
     */
    override fun onStopTask(taskManager: TaskManager?, task: TaskInfo?): Boolean = false

    /**
     * True only when all five values are non-null; the && chain stops at the first null.
     */
    private fun prerequisitesMet(
        task: TaskInfo?,
        taskManager: TaskManager?,
        sessionId: String?,
        processId: String?,
        triggerSource: String?
    ): Boolean {
        return task != null &&
                taskManager != null &&
                sessionId != null &&
                processId != null &&
                triggerSource != null
    }

    /**
     * Runs the whole decision synchronously: resolve list type, gate by config, get state, branch,
     * then finish with jobDone().
     */
    @Suppress("LongMethod", "ComplexMethod")
    private fun run(
        task: TaskInfo,
        taskManager: TaskManager,
        triggerSource: String,
        sessionId: String,
        processId: String
    ) {
        val context = taskManager.context
        odfeHelper = OdfeHelper(context)
        val uiConfig = UIController.getInstance().getIgniteConnector().uiConfig
        // -1 is the fallback when the attributes hold no requested application id.
        val requestedListType = task.attributes.getInt(ODFE_APPLICATION_ID_KEY, -1)
        // Without a usable requested application id the default list type is used
        var listType = 800201

        // Trace: an absent id (-1) or 800201 keeps 800201. A V2 list type becomes 800404 when the
        // user has V2 acceptance, otherwise 800401. Any other value stops the task. The requested
        // id itself never becomes listType; it only selects the V2 branch.
        if (requestedListType != -1 && requestedListType != 800201) {
            if (OdfeHelper.isOdfeV2ListType(requestedListType)) {
                listType = if (odfeHelper.isV2UserAcceptance()) {
                    800404
                } else {
                    800401
                }
            } else {
                Logger.d("$TAG stopping not a valid odfe applicationId: $requestedListType")
                jobDone()
                return
            }
        }

        // V2 list types need odfeEnabled() and V1 list types need odfeEnabledAndEnrollUser(). A
        // list type that is neither passes both checks.
        if (OdfeHelper.isOdfeV2ListType(listType) && !uiConfig.odfeEnabled()) {
            Logger.d("$TAG stopping task. $listType is OdfeV2 but Odfe V2 is not enabled.")
            jobDone()
            return
        } else if (OdfeHelper.isOdfeV1ListType(listType) && !uiConfig.odfeEnabledAndEnrollUser()) {
            Logger.d("$TAG stopping task. $listType is OdfeV1 but Odfe V1 is not enabled.")
            jobDone()
            return
        }

        // Passed to getOdfeState so the helper can tell a run started by the retargeting worker
        // from an ordinary one.
        val isFromRetargetingTimer =
            task.attributes
                .getBoolean("isFromOdfeRetargetingTaskWorkerKey", false)
        val source = SourceUtil.getSourceFromListType(listType)
        // Filled once by addOdfeMetadata. The same map instance is passed to every report sent in
        // this run, and LinkedHashMap keeps the insertion order of its entries.
        val metaData: MutableMap<String, Any> = LinkedHashMap()
        val reportNotificationType =
            Types.getNotificationTypeFromListType(listType)
        odfeHelper.addOdfeMetadata(reportNotificationType, metaData, listType)
        val odfeVersion: OdfeVersion = OdfeHelper.getOdfeVersionForListType(listType)
        // V1 and NONE both map to 0 and V2 to 1; the value is used only to choose OdfeV2Ineligible
        // over OdfeIneligible below.
        val version = when (odfeVersion) {
            OdfeVersion.V1 -> 0
            OdfeVersion.NONE -> 0
            OdfeVersion.V2 -> 1
        }
        val odfeState = odfeHelper.getOdfeState(isLaunchedFromRetargetingTask = isFromRetargetingTimer)

        // This if has no braces, so the whole when is its body. A state that is neither disabled
        // nor success sends nothing and falls through to jobDone().
        if (odfeState is OdfeState.OdfeDisabled)
            when (odfeState.reason) {
                // Reports that the interval was satisfied but the user is ineligible, then
                // schedules the next interval worker after odfeSubscriptionTimeIntervalDays() so
                // the check is retried later.
                OdfeDisabledReason.NoNotificationPermission -> {
                    Logger.d("$TAG Ignite does not have notification permission.")
                    sendReport(MedusaReportingEvent.OdfeIntervalSatisfied(task.attributes, metaData), source)
                    sendReport(
                        if (version != 0) {
                            MedusaReportingEvent.OdfeV2Ineligible(task.attributes, metaData)
                        } else {
                            MedusaReportingEvent.OdfeIneligible(task.attributes, metaData)
                        },
                        source
                    )
                    sendReport(ReportingEvent.NotificationDisabledEvent(), source)
                    odfeHelper.startOdfeIntervalTaskWorker(
                        task.attributes,
                        uiConfig.odfeSubscriptionTimeIntervalDays(),
                        taskManager
                    )
                }

                // Always reports V2 ineligibility, whatever the version value, and starts a new
                // retargeting worker using odfeRetargetTimeIntervalDays().
                OdfeDisabledReason.CannotShowNotificationForV2Retargeting -> {
                    Logger.d("$TAG Ignite is creating a new retargeting timer.")
                    sendReport(MedusaReportingEvent.OdfeRetargetingSatisfied(task.attributes, metaData), source)
                    sendReport(MedusaReportingEvent.OdfeV2Ineligible(task.attributes, metaData), source)
                    sendReport(ReportingEvent.NotificationDisabledEvent(), source)
                    odfeHelper.startOdfeRetargetingTaskWorker(
                        task.attributes,
                        uiConfig.odfeRetargetTimeIntervalDays(),
                        taskManager
                    )
                }

                // Only reports; unlike the NoNotificationPermission branch, no follow-up worker is
                // scheduled from here.
                OdfeDisabledReason.NoNotificationPermissionForV2Initializer -> {
                    Logger.d("$TAG Ignite does not have notification permission.")
                    sendReport(MedusaReportingEvent.OdfeV2Ineligible(task.attributes, metaData), source)
                    sendReport(ReportingEvent.NotificationDisabledEvent(), source)
                }

                // One report and no rescheduling, so this task chain ends here.
                OdfeDisabledReason.Config -> {
                    Logger.d("$TAG Ignite config is has disabled odfe feature.")
                    sendReport(MedusaReportingEvent.OdfeDisabled(task.attributes, metaData), source)
                }

                // The next interval worker is scheduled between the two reports, so OdfeSkipped is
                // sent after scheduling.
                OdfeDisabledReason.SkippedNextInterval -> {
                    Logger.d("$TAG User has skipped next Interval starting odfe Interval")
                    sendReport(MedusaReportingEvent.OdfeIntervalSatisfied(task.attributes, metaData), source)
                    odfeHelper.startOdfeIntervalTaskWorker(
                        task.attributes,
                        uiConfig.odfeSubscriptionTimeIntervalDays(),
                        taskManager
                    )
                    sendReport(MedusaReportingEvent.OdfeSkipped(task.attributes, metaData), source)
                }

                // Reports only and schedules nothing, ending the chain of ODFE tasks started from
                // this worker.
                OdfeDisabledReason.OptOutForever -> {
                    sendReport(MedusaReportingEvent.OdfeOptedOutForever(task.attributes, metaData), source)
                    Logger.d("$TAG User has opted out of Odfe forever.")
                }

                else -> {}
            }
        else if (odfeState is OdfeState.OdfeSuccess) {
            when (odfeState.variant) {
                OdfeSuccessVariant.ShowOnboardingNotification -> {
                    // The locale is read from the main repository at this moment and passed as it
                    // is, possibly null, to the notification builder.
                    val locale = AndroidApplicationInstance.mainRepo.locale.value
                    // listType is passed as the application id, so the notification and its report
                    // use the resolved list type rather than the requested one. No follow-up
                    // worker is scheduled in this branch.
                    showOnboardingOdfeNotification(
                        context = context,
                        sessionId = sessionId,
                        processId = processId,
                        triggerSource = triggerSource,
                        localeConfigResources = locale,
                        applicationId = listType,
                        notificationType = reportNotificationType,
                        isPinned = uiConfig.odfeWizardNotificationPinned()
                    )
                }

                // Same notification as the plain onboarding variant, but it also reports
                // retargeting as satisfied and schedules another retargeting worker.
                OdfeSuccessVariant.ShowOnboardingNotificationWithRetarget -> {
                    sendReport(MedusaReportingEvent.OdfeRetargetingSatisfied(task.attributes, metaData), source)
                    showOnboardingOdfeNotification(
                        context = context,
                        sessionId = sessionId,
                        processId = processId,
                        triggerSource = triggerSource,
                        localeConfigResources = AndroidApplicationInstance.mainRepo.locale.value,
                        applicationId = listType,
                        notificationType = reportNotificationType,
                        isPinned = uiConfig.odfeWizardNotificationPinned()
                    )
                    odfeHelper.startOdfeRetargetingTaskWorker(
                        task.attributes,
                        uiConfig.odfeRetargetTimeIntervalDays(),
                        taskManager
                    )
                }

                // dynamicResponseEventCode is set before the DynamicUtils calls that read the
                // attributes. The same mutated attributes object is then handed to
                // startOdfeIntervalTaskWorker, so the next interval task is scheduled with that
                // code already set.
                OdfeSuccessVariant.ShowGmbaNotificationAndRunDynamic -> {
                    Logger.d("$TAG Odfe ran successfully scheduling notification and dynamic")
                    sendReport(MedusaReportingEvent.OdfeIntervalSatisfied(task.attributes, metaData), source)
                    odfeHelper.setOdfeWasSuccessful()
                    task.attributes.dynamicResponseEventCode = 800302
                    DynamicUtils.setIntervalProgressNotificationsAttributes(task.attributes, uiConfig)
                    DynamicUtils.runNewDynamic(task.attributes)
                    odfeHelper.startOdfeIntervalTaskWorker(
                        task.attributes,
                        uiConfig.odfeSubscriptionTimeIntervalDays(),
                        taskManager
                    )
                }
                // Mirrors the previous branch with code 800300 and without marking ODFE as
                // successful.
                OdfeSuccessVariant.JustRunDynamic -> {
                    Logger.d("$TAG Odfe ran successfully running just dynamic")
                    sendReport(MedusaReportingEvent.OdfeIntervalSatisfied(task.attributes, metaData), source)
                    task.attributes.dynamicResponseEventCode = 800300
                    DynamicUtils.setIntervalProgressNotificationsAttributes(task.attributes, uiConfig)
                    DynamicUtils.runNewDynamic(task.attributes)
                    Logger.d("$TAG starting another Odfe task on an interval")
                    odfeHelper.startOdfeIntervalTaskWorker(
                        task.attributes,
                        uiConfig.odfeSubscriptionTimeIntervalDays(),
                        taskManager
                    )
                }

                else -> {}
            }
        }
        // The one completion call for every branch that did not return early.
        jobDone()
    }

    companion object {
        /**
         * Read in run with getInt; public so whoever schedules this worker can put the requested
         * id into the task attributes.
         */
        const val ODFE_APPLICATION_ID_KEY = "odfeApplicationIdKey"

        /**
         * Passed as the presentation argument to both notification factory calls.
         */
        private const val PRESENTATION_FOR_MAIN_ACTIVITY = 2
        private const val REPORT_GMBA_NOTIFICATION_TYPE = "odfeGMBA"
        private val TAG = "[" + OdfeNotificationTaskWorker::class.java.simpleName + "]"

        /**
         * Uses the fixed GMBA report type rather than a caller-supplied notification type.
         */
        @JvmStatic
        private fun buildOdfeGmbaNotification(
            context: Context,
            applicationId: Int,
            sessionId: String,
            processId: String,
            triggerSource: String,
            localeConfigResources: LocaleConfigResources?,
        ): IgniteNotification {
            return IgniteNotificationFactory.buildOdfeNotificationWithOptOut(
                context,
                applicationId,
                PRESENTATION_FOR_MAIN_ACTIVITY,
                sessionId,
                processId,
                triggerSource,
                false,
                REPORT_GMBA_NOTIFICATION_TYPE,
                localeConfigResources
            )
        }

        /**
         * Reports IgniteNotification scheduled
         *
         * @param context the context
         * @param triggerSource the trigger source
         * @param igniteNotification the Ignite notification being scheduled
         * @param reportNotificationType the notification type
         */
        fun reportNotificationScheduled(
            context: Context,
            triggerSource: String,
            igniteNotification: IgniteNotification,
            reportNotificationType: String,
            source: Source?,
            listType: Int
        ) {
            // A fresh map is built for each call. It is attached to the notification and then sent
            // with the scheduled event, so both carry the same entries.
            val metaData: MutableMap<String, Any> = LinkedHashMap()
            val odfeHelper = OdfeHelper(context = context)
            odfeHelper.addOdfeMetadata(reportNotificationType, metaData, listType)
            igniteNotification.setMetaData(metaData)
            sendReport(
                MedusaReportingEvent.NotificationUIGateNotificationScheduledEvent(triggerSource, context.packageName, metaData),
                source
            )
        }

        /**
         * Passes notificationType and isPinned through unchanged to the factory, together with the
         * fixed presentation value.
         */
        @JvmStatic
        fun buildOdfeOnboaringNotification(
            context: Context,
            applicationId: Int,
            sessionId: String,
            processId: String,
            triggerSource: String,
            localeConfigResources: LocaleConfigResources?,
            notificationType: String,
            isPinned: Boolean
        ): IgniteNotification {
            return IgniteNotificationFactory.buildOdfeOnboardingNotification(
                context,
                applicationId,
                PRESENTATION_FOR_MAIN_ACTIVITY,
                sessionId,
                processId,
                triggerSource,
                notificationType,
                localeConfigResources,
                isPinned
            )
        }

        /**
         * Every report in this class goes through the default controller's reporting facade.
         * source may be null when getSourceFromListType returns none.
         */
        @VisibleForTesting
        fun sendReport(report: ReportingEvent, source: Source?) {
            Ignite.getDefaultController().reportingFacade.report(report, source)
        }

        /**
         * Builds, reports, then displays, so the metadata is set on the notification before it
         * reaches the notification manager. run does not call this method.
         */
        @JvmStatic
        fun showOdfeGmbaNotification(
            context: Context,
            applicationId: Int,
            sessionId: String,
            processId: String,
            triggerSource: String,
            localeConfigResources: LocaleConfigResources?
        ) {
            val source: Source? = SourceUtil.getSourceFromListType(applicationId)
            val igniteNotification = buildOdfeGmbaNotification(
                context,
                applicationId,
                sessionId,
                processId,
                triggerSource,
                localeConfigResources
            )
            reportNotificationScheduled(
                context,
                triggerSource,
                igniteNotification,
                REPORT_GMBA_NOTIFICATION_TYPE,
                source,
                applicationId
            )
            IgniteNotificationManager.getInstance(context).display(igniteNotification)
        }

        /**
         * Follows the same build, report, display order as the GMBA variant. The log line says V2
         * for any applicationId passed in.
         */
        @JvmStatic
        fun showOnboardingOdfeNotification(
            context: Context,
            sessionId: String,
            processId: String,
            triggerSource: String,
            localeConfigResources: LocaleConfigResources?,
            applicationId: Int,
            notificationType: String,
            isPinned: Boolean
        ) {
            // notificationType is logged so the variant being shown can be traced in the debug
            // output.
            Logger.d("$TAG Showing Odfe V2 Onboarding Notification: $notificationType")
            val source: Source? = SourceUtil.getSourceFromListType(applicationId)
            val igniteNotification = buildOdfeOnboaringNotification(
                context,
                applicationId,
                sessionId,
                processId,
                triggerSource,
                localeConfigResources,
                notificationType,
                isPinned
            )
            reportNotificationScheduled(
                context,
                triggerSource,
                igniteNotification,
                notificationType,
                source,
                applicationId
            )
            IgniteNotificationManager.getInstance(context).display(igniteNotification)
        }
    }
}
