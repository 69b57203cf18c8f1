/*
 * Decides whether ODFE setup runs and starts it. createGate builds a fresh Attributes set and,
 * depending on uiConfig.odfeEnabledAndEnrollUser(), returns either this gate or its disabled
 * subclass; the caller then calls scheduleOdfeTask on the result. Here that call checks a stored
 * initialization flag through OdfeHelper, enrolls the user, records the application id and starts
 * the initializer after the configured delay.
 */
package com.welsavel.igniteui.odfe

import android.content.Context
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.controller.gate.NotificationUIGate
import java.util.UUID

open class OdfeNotificationUiGate(private val attributes : Attributes) : NotificationUIGate() {

    /**
     * Because applicationId has a default but uiConfig does not, Java also gets an overload taking
     * (context, taskManager, uiConfig) that passes 800201.
     */
    @JvmOverloads
    open fun scheduleOdfeTask(
        context: Context,
        taskManager: TaskManager,
        applicationId: Int = 800201,
        uiConfig: UiConfig
    ) {
        Logger.d("$TAG scheduleOdfeTask: started")
        val odfeHelper = OdfeHelper(context)
        // Once OdfeHelper reports initialization happened, every later call returns here without
        // enrolling or scheduling again.
        if (odfeHelper.getOdfeInitializationHappened()) {
            Logger.d("$TAG  odfe initialization has happened previously and will not run again")
            return
        }
        odfeHelper.enrollUnenrolledUser(attributes)
        // Written before startOdfeInitializer so the initializer gets the id inside the same
        // attributes object; repeated calls on one gate overwrite it.
        attributes.putInt("odfeApplicationIdKey", applicationId)
        odfeHelper.startOdfeInitializer(
            attributes,
            uiConfig.odfeInitialDelaySeconds(),
            taskManager
        )
    }

    companion object {
        private val logTag = "[${OdfeNotificationUiGate::class.java.simpleName}]"
        val TAG: String
            get() = logTag

        /**
         * Each call yields a new random session id, and triggerSource is always set to "odfe".
         */
        internal fun buildOdfeAttributes(): Attributes {
            return Attributes().apply {
                this.sessionId = UUID.randomUUID().toString()
                this.processId = LegacyUUIDHelper().getUUID(false)
                this.triggerSource = "odfe"
            }
        }

       @JvmStatic
       fun createGate(
           uiConfig: UiConfig,
       ): OdfeNotificationUiGate {
           val attributes: Attributes = buildOdfeAttributes()
            if (uiConfig.odfeEnabledAndEnrollUser()) {
                Logger.d("$TAG createGate: OdfeNotificationUiGate is Enabled")
                Logger.d("$TAG createGate: odfeEnabledAndEnrollUser: " + uiConfig.odfeEnabledAndEnrollUser())
                return OdfeNotificationUiGate(attributes)
            } else {
                Logger.d("$TAG createGate: OdfeNotificationUiGate is Disabled")
                return OdfeNotificationUiGateDisabled(attributes)
            }
        }
    }

}
