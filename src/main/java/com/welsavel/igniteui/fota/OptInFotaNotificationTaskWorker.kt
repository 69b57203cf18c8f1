/*
 * Runs a scheduled task that decides how to present the opt-in Fota prompt and reports each
 * decision. onStartTask first checks the task manager and the task's session, process and trigger
 * attributes, and sends a start event. It then asks OptInFotaUtils for an OptInFotaState built
 * from the context and the UiConfig. A disabled state only sends reporting events keyed by its
 * reason. A success state either displays a notification, launches MainActivity full screen, or
 * tags the task attributes and hands them to DynamicUtils.
 */
package com.welsavel.igniteui.fota

import android.content.Context
import android.content.Intent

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
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fota.OptInFotaState.OptInFotaDisabledReason
import com.welsavel.igniteui.fota.OptInFotaState.OptInFotaSuccessVariant
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.newdynamic.DynamicUtils
import com.welsavel.igniteui.notification.IgniteNotificationFactory
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.util.LocaleConfigResources

/**
 * The worker keeps no per-instance fields. Everything it uses comes from the TaskManager's
 * context, the IgniteConnector's UiConfig and the TaskInfo attributes.
 */
class OptInFotaNotificationTaskWorker : TaskWorker() {

    /**
     * Every return in this method is false. A null manager, task, sessionId, processId or trigger
     * source returns before any report is sent or jobDone is reached.
     */
    override fun onStartTask(mgr: TaskManager?, task: TaskInfo?): Boolean {
        if (mgr == null) {
            return false
        }

        if (task == null) {
            return false
        }

        val context = mgr.context
        val config = IgniteConnector.getInstance(context).uiConfig
        val triggerSource = task.attributes.getTriggerSource()
        val sessionId = task.attributes.sessionId
        val processId = task.attributes.processId
        // These three checks run before any reporting. After them, the values are smart-cast to
        // non-null String, which the notification builders below require.
        if (sessionId == null) {
            return false
        }
        if (processId == null) {
            return false
        }
        if (triggerSource == null) {
            return false
        }
        // A LinkedHashMap keeps the insertion order of whatever addOptInFotaMetadata adds. This
        // one map instance, filled with the base report type, is handed to every event sent from
        // onStartTask, including on the reminder path.
        val optInFotaMD: MutableMap<String, Any?> = LinkedHashMap()
        OptInFotaUtils.addOptInFotaMetadata(REPORT_NOTIFICATION_TYPE, optInFotaMD)
        // The source is looked up from the application id that OptInFotaUtils returns for the
        // full-screen launch setting, so it depends on config. It may be null, and sendReport
        // passes it through unchanged.
        val source: Source? =
            SourceUtil.getSourceFromListType(OptInFotaUtils.getFotaApplicationId(config.optInFotaLaunchFullScreenLaunch()))
        // The start event is sent before the state is computed, so it is reported whatever the
        // outcome, disabled states included.
        sendReport(MedusaReportingEvent.OptInFotaStarted(task.attributes, optInFotaMD), source)

        // No branch returns early, so control always reaches jobDone after whichever branch runs.
        when (val optInFotaState = OptInFotaUtils.getOptInFotaState(context, config)) {

            is OptInFotaState.OptInFotaDisabled -> {
                val reason = optInFotaState.reason
                Logger.d("$TAG Opt In Fota Disabled because $reason")
                // In the disabled case nothing is shown to the user. Each reason maps to exactly
                // one specific event, and NoNotificationPermission also sends the generic
                // NotificationDisabledEvent.
                when (reason) {
                    OptInFotaDisabledReason.NoNotificationPermission -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaNoNotificationPermission(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )
                        sendReport(ReportingEvent.NotificationDisabledEvent(), source)
                    }

                    OptInFotaDisabledReason.Config -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaDisabled(task.attributes, optInFotaMD),
                            source
                        )
                    }

                    OptInFotaDisabledReason.OptInFotaOptOutForever -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaOptedOutForever(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )
                    }

                    OptInFotaDisabledReason.NotMajorUpdate -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaNotMajorFirmwareUpdate(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )

                    }

                    OptInFotaDisabledReason.SkippedNextFota -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaUserSkipped(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )

                    }

                    OptInFotaDisabledReason.FotaTriggeredTooSoon -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaPreventionWindow(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )

                    }
                }
            }

            is OptInFotaState.OptInFotaSuccess -> {
                // The locale resources are read from the current value of the main repository's
                // locale holder and may be null. They are passed only to the two notification
                // builders below.
                val localeConfigResources: LocaleConfigResources? =
                    AndroidApplicationInstance.mainRepo.locale.value

                when (optInFotaState.variant) {
                    // Order matters here. First onboarding is reported, then the notification is
                    // built. recordNotificationScheduled then attaches metadata and reports
                    // scheduling, and display comes last so the shown notification already carries
                    // that metadata.
                    OptInFotaSuccessVariant.ShowInitialNotification -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaOnboarding(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )
                        Logger.d("$TAG Showing Initial Opt-In Fota Notification")
                        val notification = buildInitialOptInFotaNotification(
                            context,
                            sessionId,
                            processId,
                            triggerSource,
                            config,
                            localeConfigResources
                        )
                        recordNotificationScheduled(
                            context,
                            triggerSource,
                            notification,
                            REPORT_NOTIFICATION_TYPE,
                            source
                        )
                        IgniteNotificationManager.getInstance(context).display(notification)
                    }

                    // Unlike the initial branch, no onboarding event is sent. The reminder type
                    // string is used both by the builder and in the scheduling metadata.
                    OptInFotaSuccessVariant.ShowInitialNotificationReminder -> {
                        Logger.d("$TAG scheduling a reminder because $TAG called past deadline")
                        val notification = buildOptInFotaReminder(
                            context,
                            sessionId,
                            processId,
                            triggerSource,
                            config,
                            localeConfigResources
                        )
                        recordNotificationScheduled(
                            context,
                            triggerSource,
                            notification,
                            REPORT_NOTIFICATION_TYPE_REMINDER,
                            source
                        )
                        IgniteNotificationManager.getInstance(context).display(notification)
                    }

                    // This branch differs from JustRunDynamic only in the event code set on the
                    // attributes (800303 here, 800301 there) and in logging. The interval progress
                    // attributes are written into the same attributes object before it is passed
                    // to runNewDynamic.
                    OptInFotaSuccessVariant.ShowOptOutNotificationAndRunDynamic -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaAlreadyOptedIn(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )
                        task.attributes.setDynamicResponseEventCode(
                            800303
                        )
                        DynamicUtils.setIntervalProgressNotificationsAttributes(
                            task.attributes,
                            config
                        )
                        DynamicUtils.runNewDynamic(task.attributes)
                    }

                    OptInFotaSuccessVariant.JustRunDynamic -> {
                        Logger.d("$TAG Running Dynamic for Opt-In Fota without Opt Out Notification because user has suppressed Android notifications")
                        sendReport(
                            MedusaReportingEvent.OptInFotaAlreadyOptedIn(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )
                        task.attributes.setDynamicResponseEventCode(
                            800301
                        )
                        DynamicUtils.setIntervalProgressNotificationsAttributes(
                            task.attributes,
                            config
                        )
                        DynamicUtils.runNewDynamic(task.attributes)
                    }

                    // This reports onboarding like the initial-notification branch, but starts
                    // MainActivity directly instead of posting a notification.
                    OptInFotaSuccessVariant.ShowFullScreenOptInFota -> {
                        sendReport(
                            MedusaReportingEvent.OptInFotaOnboarding(
                                task.attributes,
                                optInFotaMD
                            ), source
                        )
                        Logger.d("$TAG calling launchFullScreenActivity")
                        launchFullScreenActivity(context, sessionId, processId, triggerSource)
                    }
                }
            }

        }
        // jobDone is called after the branch has handed off its work. The method still returns
        // false.
        jobDone()
        return false
    }

    /**
     * There is no stop handling: stopping has no side effects and returns false.
     */
    override fun onStopTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {
        return false
    }

    companion object {
        /**
         * The bracketed simple class name is prefixed to every log message in this file.
         */
        val TAG = "[" + OptInFotaNotificationTaskWorker::class.java.simpleName + "]"
        /**
         * This presentation value is passed to every notification builder and to the MainActivity
         * launch intent in this file.
         */
        private const val PRESENTATION_FOR_MAIN_ACTIVITY = 2
        /**
         * The base report type is used for the start metadata, the initial and opt-out
         * notifications, and the full-screen launch.
         */
        private const val REPORT_NOTIFICATION_TYPE = "OptInFotaNotification"
        /**
         * The reminder path uses this string both as the builder's report type and as the
         * scheduling metadata reason.
         */
        private const val REPORT_NOTIFICATION_TYPE_REMINDER = "OptInFotaReminder"

        /**
         * Every event in this file is reported through here to the default controller's reporting
         * facade, with the given source, which may be null.
         */
        @VisibleForTesting
        fun sendReport(report: ReportingEvent, source: Source?) {
            Ignite.getDefaultController().reportingFacade.report(report, source)
        }

        /**
         * Displays the opt-out notification without a TaskInfo or UiConfig. Its source comes from
         * the fixed list type 800121 rather than from the config's application id used in
         * onStartTask.
         */
        @JvmStatic
        fun showGmbaNotification(
            context: Context,
            sessionId: String,
            processId: String,
            triggerSource: String,
            localeConfigResources: LocaleConfigResources?,
        ) {
            Logger.d("$TAG Showing Opt-In Fota Notification with Opt Out Action and Running Dynamic for Opt-In Fota")
            val source = SourceUtil.getSourceFromListType(
                800121
            )
            val notification = buildOptInFotaOptOutNotification(
                context, sessionId, processId, triggerSource,
                localeConfigResources
            )
            recordNotificationScheduled(
                context, triggerSource, notification,
                REPORT_NOTIFICATION_TYPE, source
            )
            IgniteNotificationManager.getInstance(context).display(notification)
        }

        @JvmStatic
        private fun buildOptInFotaOptOutNotification(
            context: Context,
            sessionId: String?,
            processId: String?,
            triggerSource: String?,
            localeConfigResources: LocaleConfigResources?,
        ): IgniteNotification {
            return IgniteNotificationFactory.buildOptInFotaNotificationWithOptOut(
                context,
                800121,
                PRESENTATION_FOR_MAIN_ACTIVITY,
                sessionId,
                processId,
                triggerSource,
                false,
                REPORT_NOTIFICATION_TYPE,
                localeConfigResources
            )
        }

        @JvmStatic
        fun buildInitialOptInFotaNotification(
            context: Context,
            sessionId: String,
            processId: String,
            triggerSource: String,
            config: UiConfig,
            localeConfigResources: LocaleConfigResources?
        ): IgniteNotification {
            return IgniteNotificationFactory.buildOptInFotaNotification(
                context,
                800121,
                PRESENTATION_FOR_MAIN_ACTIVITY,
                sessionId,
                processId,
                triggerSource,
                config,
                REPORT_NOTIFICATION_TYPE,
                localeConfigResources
            )
        }

        @JvmStatic
        fun buildOptInFotaReminder(
            context: Context,
            sessionId: String,
            processId: String,
            triggerSource: String,
            config: UiConfig,
            localeConfigResources: LocaleConfigResources?,
        ): IgniteNotification {
            return IgniteNotificationFactory.buildOptInFotaNotification(
                context,
                800122,
                PRESENTATION_FOR_MAIN_ACTIVITY,
                sessionId,
                processId,
                triggerSource,
                config,
                REPORT_NOTIFICATION_TYPE_REMINDER,
                localeConfigResources
            )
        }

        /**
         * The intent is built from the application context. It is started with
         * FLAG_ACTIVITY_NEW_TASK, which Android requires when startActivity is called from a
         * context that is not an Activity.
         */
        private fun launchFullScreenActivity(
            context: Context, sessionId: String?, processId: String?,
            triggerSource: String?
        ) {
            Logger.d("$TAG starting launchFullScreenActivity")
            val intent = MainActivity.buildMainActivityLaunchedIntent(
                context.applicationContext,
                800123,
                triggerSource,
                PRESENTATION_FOR_MAIN_ACTIVITY,
                REPORT_NOTIFICATION_TYPE,
                sessionId,
                processId,
                false
            )
            // setFlags replaces any flags the intent builder may have set. CLEAR_TASK, used
            // together with NEW_TASK, clears any existing task for the activity before it starts.
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            context.startActivity(intent)
            Logger.d("$TAG started launchFullScreenActivity")
        }

        /**
         * A fresh metadata map is built for the given reason, attached to the notification, and
         * reported with the scheduling event. Every caller in this file displays the notification
         * only after this returns.
         */
        private fun recordNotificationScheduled(
            context: Context,
            triggerSource: String,
            notification: IgniteNotification,
            notificationTypeReason: String,
            source: Source?,
        ) {
            val metaDataMap: MutableMap<String, Any?> = LinkedHashMap()
            OptInFotaUtils.addOptInFotaMetadata(notificationTypeReason, metaDataMap)
            notification.setMetaData(metaDataMap)
            sendReport(
                MedusaReportingEvent.NotificationUIGateNotificationScheduledEvent(
                    triggerSource,
                    context.getPackageName(),
                    metaDataMap
                ), source
            )
        }

    }
}
