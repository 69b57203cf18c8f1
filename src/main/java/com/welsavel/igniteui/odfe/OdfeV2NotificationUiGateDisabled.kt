/*
 * Stands in for the gate when ODFE is off, and createGate picks it whenever config reports ODFE
 * disabled. Its onboarding-repost and reminder methods only log. Scheduling the v2 task instead
 * clears the initialization flag and reports an OdfeDisabled event. Cancel, dismiss and
 * suppression checks stay inherited from the base gate.
 */
package com.welsavel.igniteui.odfe

import android.content.Context

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil

class OdfeV2NotificationUiGateDisabled(
    attributes: Attributes = OdfeV2NotificationUiGate.buildOdfeAttributes(),
) : OdfeV2NotificationUiGate(attributes) {
    companion object {
        private val disabledLogTag = "[${OdfeV2NotificationUiGateDisabled::class.java.simpleName}]"
    }

    override fun scheduleOdfeV2Task(
        context: Context,
        taskManager: TaskManager,
        applicationId: Int,
        uiConfig: UiConfig
    ) {
        val odfeHelper = OdfeHelper(context = context)

        // Config is checked again here, and if ODFE reads as enabled at this point the method does
        // nothing at all, not even the base scheduling.
        if (!uiConfig.odfeEnabled()) {
            Logger.d("$disabledLogTag Odfe V2 is not enabled and therefore clearing the initialization value.")
            // ODFE is disabled, so clear that the initialization has already happened
            odfeHelper.clearHasOdfeV2HasHappened()

            // This local map shadows the attributes property: it collects metadata as extra
            // fields, while this.attributes supplies the event's own attributes.
            val attributes = mutableMapOf<String, Any?>()
            // The list type is derived from applicationId and used only to build the metadata.
            val listType = Types.getNotificationTypeFromListType(applicationId)
            odfeHelper.addOdfeMetadata(listType, attributes, applicationId)

            // the source for this event is based on the application id passed in
            val source = SourceUtil.getSourceFromListType(applicationId)
            Ignite.getDefaultController().getReportingFacade().report(
                reportingEvent = MedusaReportingEvent.OdfeDisabled(attributes = this.attributes, extraMetadata = attributes),
                source = source
            )
        }
    }

    /**
     * These overrides keep onboarding reposts and reminder scheduling and reposting silent while
     * this gate is in use.
     */
    override fun repostOdfeOnboardingNotification(context: Context, uiConfig: UiConfig, taskManager: TaskManager) {
        Logger.d("$disabledLogTag repostOdfeOnboardingNotification - ODFE Onboarding Notification is Disabled")
    }

    override fun scheduleOdfeReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$disabledLogTag scheduleOdfeReminderNotification - ODFE Reminder Notification is Disabled")
    }

    override fun repostOdfeReminderNotification(context: Context, uiConfig: UiConfig) {
        Logger.d("$disabledLogTag repostOdfeReminderNotification - ODFE Reminder Notification is Disabled")
    }
}
