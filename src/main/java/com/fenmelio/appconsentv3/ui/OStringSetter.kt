/*
 * Callable that passes the received string through AppConsentTheme.parseValue into theme.oValue.
 */
package com.fenmelio.appconsentv3.ui

internal class OStringSetter(private val theme: AppConsentTheme) : (String) -> Unit {
    override fun invoke(it: String) {
        theme.oValue = AppConsentTheme.parseValue(it)
    }
}
