/*
 * Holds state the main activity sets after launch (the OOBE flag, list id and notification type)
 * and uses it to pick a wizard flow and to report notification taps. The wizard choice reads
 * lifecycle and MR flow settings from the connector's UiConfig. The reporting path adds to the
 * caller's metadata, maps the intent action to an event, and sends that event with a source
 * derived from notificationType. Set notificationType and listType before reporting, since both
 * feed the metadata and the source.
 */
package com.welsavel.igniteui.appdetails.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.controller.IgniteLifecycle
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.util.RepostNotificationsUtils
import com.welsavel.igniteui.util.WizardFlowType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MainActivityViewModel
@Inject
constructor(
    repo: MainRepo,
    igniteConnector: IgniteConnector
) : IgniteViewModel(repo) {
    // Read once at construction, so this instance keeps the UiConfig object it got then.
    private val uiConfig: UiConfig = igniteConnector.uiConfig
    // When true, the wizard flow comes from the lifecycle alone and any list id is ignored.
    var isOobe: Boolean = false
    var listType: Int = 0
    // Empty until set; fed to the metadata helpers and to SourceUtil.getSource, so it must be set
    // before reporting.
    var notificationType: String = ""

    // listType holds the id of the notification list the activity was opened from
    fun getWizardFlowType(listType: Int = 0): WizardFlowType = if (isOobe) {
        // In OOBE mode, only the OOBE and MR_OOBE lifecycles map to their own flows; any other
        // lifecycle gives OTHER.
        when (uiConfig.getLifecycle()) {
            IgniteLifecycle.OOBE -> WizardFlowType.OOBE
            IgniteLifecycle.MR_OOBE -> WizardFlowType.MR_OOBE
            else -> WizardFlowType.OTHER
        }
    } else {
        // Branches on the listType argument, which defaults to 0 and is separate from the listType
        // property, so a call with no argument gives OTHER.
        when (listType) {
            700118 -> {
                // Both must hold: if the MR flow is enabled but the type is anything other than
                // exactly "MR_Notification" (equals is case sensitive), the result is still
                // NOTIFICATION.
                if (uiConfig.mrWizardFlowEnabled() &&
                    (uiConfig.mrWizardFlowType().equals("MR_Notification"))) {
                    WizardFlowType.MR_NOTIFICATION
                } else {
                    WizardFlowType.NOTIFICATION
                }
            }
            700102 -> {
                // Only the enabled flag matters here, so 700102 with the MR flow enabled gives
                // MR_REMINDER whatever mrWizardFlowType returns.
                if (uiConfig.mrWizardFlowEnabled()) {
                    WizardFlowType.MR_REMINDER
                } else {
                    WizardFlowType.REMINDER
                }
            }
            // These ids map straight to MR flows without consulting UiConfig.
            800102 -> WizardFlowType.MR_REMINDER
            800118 -> WizardFlowType.MR_NOTIFICATION
            700119 -> WizardFlowType.INTERVAL
            else -> WizardFlowType.OTHER
        }
    }

    // Replaces the base null, so every report from this model carries a source looked up from the
    // current notificationType.
    override val source: Source?
        get() = SourceUtil.getSource(notificationType)

    @SuppressLint("VisibleForTests")
    fun reportMainActivityWasOpenedViaNotification(
        context: Context,
        intent: Intent,
        packageName: String?,
        metaData: MutableMap<String, Any>?
    ) {
        // Stays null for an unrecognised intent action, which suppresses reporting below.
        var serviceApiSimpleUEvent: ReportingEvent.ServiceApiSimpleUEvent? = null
        // With null metaData the helpers are skipped and the events receive null metadata.
        metaData?.let {
            OptInFotaUtils.addOptInFotaMetadata(notificationType, it)
            OdfeHelper(context).addOdfeMetadata(notificationType, it, listType)
            RepostNotificationsUtils.addRepostMetadata(it, notificationType)
        }
        // Each event gets a toMap copy of the map, taken after the helpers have run.
        when (intent.action) {
            "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_1_TAPPED" -> serviceApiSimpleUEvent = MedusaReportingEvent.NotificationActionOneTappedEvent(intent, packageName, metaData?.toMap())
            "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_2_TAPPED" -> serviceApiSimpleUEvent = MedusaReportingEvent.NotificationActionTwoTappedEvent(intent, packageName, metaData?.toMap())
            "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_3_TAPPED" -> serviceApiSimpleUEvent = MedusaReportingEvent.NotificationActionThreeTappedEvent(intent, packageName, metaData?.toMap())
            "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver.NOTIFICATION_TAPPED" -> serviceApiSimpleUEvent = MedusaReportingEvent.NotificationTappedEvent(intent, packageName, metaData?.toMap())
        }
        // Only a matched action is reported, and source is evaluated at this point.
        if (serviceApiSimpleUEvent != null) {
            ReportingUtils.getReportingFacade().report(serviceApiSimpleUEvent, source)
        }
    }
}
