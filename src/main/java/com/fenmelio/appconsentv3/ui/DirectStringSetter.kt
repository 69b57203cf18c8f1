/*
 * Callable that stores the received string unchanged in theme.text.
 */
package com.fenmelio.appconsentv3.ui

internal class DirectStringSetter(private val theme: AppConsentTheme) : (String) -> Unit {
    override fun invoke(it: String) {
        theme.text = it
    }
}
