/*
 * Stands in for the ODFE gate when config disables it: scheduleOdfeTask never enrolls or starts
 * the initializer, and only asks OdfeHelper to check whether the v1 timer should be turned off.
 */
package com.welsavel.igniteui.odfe

import android.content.Context
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.controller.UiConfig

class OdfeNotificationUiGateDisabled(
    attributes: Attributes = OdfeNotificationUiGate.buildOdfeAttributes()
) : OdfeNotificationUiGate(attributes) {
    override fun scheduleOdfeTask(
        context: Context,
        taskManager: TaskManager,
        applicationId: Int,
        uiConfig: UiConfig
    ) {
        val odfeHelper = OdfeHelper(context)
        // If config reports ODFE enabled by the time this runs, the call does nothing at all.
        if (!uiConfig.odfeEnabledAndEnrollUser()) {
            Logger.d("$logTag2 Odfe is not enabled stopping.")
            odfeHelper.checkShouldDisableOdfeV1Timer(taskManager)
        }
    }

    companion object {
        private val logTag2 = "[${OdfeNotificationUiGateDisabled::class.java.simpleName}]"
    }
}
