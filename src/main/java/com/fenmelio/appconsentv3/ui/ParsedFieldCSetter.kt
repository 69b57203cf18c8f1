/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldC.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldCSetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldC = AppConsentTheme.parse(string = value)
    }
}
