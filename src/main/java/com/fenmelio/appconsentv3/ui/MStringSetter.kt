/*
 * Callable that passes the received string through AppConsentTheme.parseValue into theme.mValue.
 */
package com.fenmelio.appconsentv3.ui

internal class MStringSetter(private val theme: AppConsentTheme) : (String) -> Unit {
    override fun invoke(it: String) {
        theme.mValue = AppConsentTheme.parseValue(it)
    }
}
