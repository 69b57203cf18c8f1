/*
 * Holds the localized text for the dialog's title, body, three options and two buttons.
 */
package com.welsavel.igniteui.newdynamic

data class DynamicOptOutDialogLocaleValues(
    val title: String,
    val text: String,
    val option1: String,
    val option2: String,
    val option3: String,
    val continueCta: String,
    val cancelCta: String
)
