/*
 * Callback that stores AppConsentTheme.parse of each received string in the shared theme's
 * parsedFieldB.
 */
package com.fenmelio.appconsentv3.ui

internal class ParsedFieldBSetter(
    private val theme: AppConsentTheme,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        theme.parsedFieldB = AppConsentTheme.parse(string = value)
    }
}
