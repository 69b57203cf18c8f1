/*
 * Shows the interval wizard opt-out dialog inside a bare activity and reports whether the user
 * opted out or cancelled. The dialog's callback lives in a companion field. show() sets it before
 * starting the activity; otherwise onCreate builds its own reporting callback and remembers it in
 * ownCallback. Dismissing the dialog clears the shared callback and finishes the task. onDestroy
 * clears the field only if it still holds this activity's own callback, so a callback installed by
 * show() is not wiped.
 */
package com.welsavel.igniteui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.util.IntervalWizardUtils
import com.welsavel.igniteui.util.IntervalWizardUtils.IntervalWizardOptOutCallback

class IntervalWizardOptOutActivity : AppCompatActivity() {

    /**
     * This holds the dialog returned by showIntervalWizardOptOut, kept so the dismiss listener can
     * be attached.
     */
    var alertDialog: AlertDialog? = null

    /**
     * This is read from the "notification_id" extra and defaults to 0 when the extra is missing,
     * so it is non-null after onCreate.
     */
    var notificationId: Int? = null

    /**
     * It is set only when this activity built the callback itself, so onDestroy can tell its own
     * callback from one supplied through show().
     */
    private var ownCallback: IntervalWizardOptOutCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interval_wizard_opt_out)

        notificationId = intent.getIntExtra("notification_id", 0)

        // The no-op listener makes the container clickable, so taps on it are consumed and do
        // nothing.
        findViewById<View>(R.id.mainContainerLayout)!!.setOnClickListener {
            // Do nothing.
        }

        // When launched through show(), the callback already exists and is used as is. Otherwise a
        // reporting callback is built here.
        if (optOutCallback == null) {
            createOptOutCallback()
            ownCallback = optOutCallback
        }
        alertDialog = IntervalWizardUtils.showIntervalWizardOptOut(this, optOutCallback)
        // Dismissal clears the shared callback no matter who set it, then removes the whole task.
        alertDialog?.setOnDismissListener {
            optOutCallback = null
            finishAndRemoveTask()
        }
    }

    override fun onDestroy() {
        // The identity check means a callback that a later show() installed is left alone.
        if (ownCallback != null && optOutCallback === ownCallback) {
            optOutCallback = null
        }
        ownCallback = null
        super.onDestroy()
    }

    private fun createOptOutCallback() {
        // The metadata is filled once, when the callback is created. Each report then gets a
        // toMap() copy of it.
        val metadata: MutableMap<String, Any> = mutableMapOf()
        IntervalWizardUtils.addWindowMetadata(this, metadata)
        optOutCallback = object : IntervalWizardOptOutCallback {
            override fun onUserChoice(optedOut: Boolean) {
                val reportingCode: Int
                val reportingName: String
                if (optedOut) {
                    ReportingUtils.getReportingFacade().report(
                        MedusaReportingEvent.IntervalWizardOptOutConfirmedFromNotificationEvent(
                            packageName,
                            metadata.toMap()
                        )
                    )
                    // The code and name are used only in the debug log below.
                    reportingCode = 600141
                    reportingName = "APP_EVENT_OPT_OUT_BUTTON_CONFIRMED_FROM_NOTIFICATION"
                } else {
                    // For notification id 700118, a cancel reschedules the notification through
                    // UIController. Any other id, including the default 0, resets it through
                    // IntervalWizardUtils.
                    if (notificationId != null && notificationId == 700118) {
                        UIController.getInstance()
                            .rescheduleNotificationWizardNotificationIfPossible()
                    } else {
                        IntervalWizardUtils.resetIntervalWizardNotification()
                    }
                    ReportingUtils.getReportingFacade().report(
                        MedusaReportingEvent.IntervalWizardOptOutCancelledFromNotificationEvent(
                            packageName,
                            metadata.toMap()
                        )
                    )
                    reportingCode = 600142
                    reportingName = "APP_EVENT_OPT_OUT_BUTTON_CANCELLED_FROM_NOTIFICATION"
                }
                Logger.d("$TAG Reporting Code: $reportingCode Name: $reportingName for Id: $notificationId")
            }
        }
    }

    companion object {

        const val TAG = "[IntervalWizardOptOutActivity]"

        /**
         * Shared by all instances. It outlives any single activity until a dialog dismissal, or the
         * destruction of the activity that created it, clears it.
         */
        private var optOutCallback: IntervalWizardOptOutCallback? = null

        /**
         * This overwrites any callback already stored, then starts a new activity that will pick
         * it up in onCreate.
         */
        fun show(context: Context, optOutCallback: IntervalWizardOptOutCallback) {
            this.optOutCallback = optOutCallback
            context.startActivity(Intent(context, IntervalWizardOptOutActivity::class.java))
        }
    }
}
