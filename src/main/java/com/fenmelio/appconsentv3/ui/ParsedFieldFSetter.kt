/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldF.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldFSetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldF = AppConsentTheme.parse(string = value)
    }
}
