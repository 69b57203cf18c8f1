/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldD.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldDSetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldD = AppConsentTheme.parse(string = value)
    }
}
