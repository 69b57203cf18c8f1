/*
 * Used when the first-boot opt-out is switched off: scheduling only logs. The companion helpers,
 * such as the opt-out check and the dismiss cancel, still come from the parent.
 */
package com.welsavel.igniteui.controller.gate

import android.content.Context

import com.welsavel.ignite.logger.Logger

/**
 * The first-boot opt-out notification is off.
 */
class FirstBootOptOutNotificationUIGateDisabled : FirstBootOptOutNotificationUIGate() {

    override fun scheduleFirstBootOptOutNotification(context: Context) {
        Logger.d("[${FirstBootOptOutNotificationUIGateDisabled::class.java.simpleName}] scheduleFirstBootOptOutNotification - first-boot opt-out is disabled")
    }
}
