/*
 * Holds a web view URL and its post data string as one immutable value.
 */
package com.welsavel.igniteui.web.wizardv3.model

data class WizardInfo(
    val webViewUrl: String,
    val postData: String
)
