/*
 * Callable that passes the received string through AppConsentTheme.parseValue into theme.lValue.
 */
package com.fenmelio.appconsentv3.ui

internal class LStringSetter(private val theme: AppConsentTheme) : (String) -> Unit {
    override fun invoke(it: String) {
        theme.lValue = AppConsentTheme.parseValue(it)
    }
}
