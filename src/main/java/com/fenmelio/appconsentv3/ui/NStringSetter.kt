/*
 * Callable that passes the received string through AppConsentTheme.parseValue into theme.nValue.
 */
package com.fenmelio.appconsentv3.ui

internal class NStringSetter(private val theme: AppConsentTheme) : (String) -> Unit {
    override fun invoke(it: String) {
        theme.nValue = AppConsentTheme.parseValue(it)
    }
}
