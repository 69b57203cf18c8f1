/*
 * Callable that passes the received string through AppConsentTheme.parseValue into theme.keyValue.
 */
package com.fenmelio.appconsentv3.ui

internal class KeyStringSetter(private val theme: AppConsentTheme) : (String) -> Unit {
    override fun invoke(it: String) {
        theme.keyValue = AppConsentTheme.parseValue(it)
    }
}
