/*
 * Pairs each opt-out dialog outcome, confirmed or cancelled, with an event code and name.
 */
package com.welsavel.igniteui.newdynamic

internal enum class NewDynamicOptOutDialogEventCodes(val eventCode: Int, val eventName: String) {
    OPT_OUT_CONFIRMED(1559, "OptOutConfirmation"),
    OPT_OUT_CANCELLED(1565, "OptOutCancelled");
}
