/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldH.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldHSetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldH = AppConsentTheme.parse(string = value)
    }
}
