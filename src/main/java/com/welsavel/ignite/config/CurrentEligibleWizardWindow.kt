/*
 * Holds one wizard window that Gson reads from the name, fromDate, toDate and webviewUrl keys; any
 * absent key leaves its field null.
 */
package com.welsavel.ignite.config

import com.google.gson.annotations.SerializedName

data class CurrentEligibleWizardWindow(
    @SerializedName("name")
    var currentWindowName: String? = null,

    @SerializedName("fromDate")
    var currentWindowFromDate: Long? = null,

    @SerializedName("toDate")
    var currentWindowToDate: Long? = null,

    @SerializedName("webviewUrl")
    var currentWindowAppListWebviewUrl: String? = null
)
{
    /**
     * Returns a new mutable list holding only this window.
     */
    fun asMetadata(): MutableList<CurrentEligibleWizardWindow> {
        return mutableListOf<CurrentEligibleWizardWindow>(
            this
        )
    }
}
