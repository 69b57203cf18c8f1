/*
 * Names the wizard flows; each constant carries a string value identical to its own name.
 */
package com.welsavel.igniteui.util

enum class WizardFlowType(value: String) {
    OOBE("OOBE"),
    INTERVAL("INTERVAL"),
    NOTIFICATION("NOTIFICATION"),
    REMINDER("REMINDER"),
    MR_NOTIFICATION("MR_NOTIFICATION"),
    MR_OOBE("MR_OOBE"),
    MR_REMINDER("MR_REMINDER"),
    OTHER("OTHER");

    val value: String

    init {
        this.value = value
    }
}
