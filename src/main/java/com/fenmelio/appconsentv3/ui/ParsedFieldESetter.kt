/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldE.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldESetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldE = AppConsentTheme.parse(string = value)
    }
}
