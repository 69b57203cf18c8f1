/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldG.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldGSetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldG = AppConsentTheme.parse(string = value)
    }
}
