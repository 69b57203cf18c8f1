/*
 * Writes the locale's match from a list into theme.buttonConfigureText; a null lookup leaves the
 * existing text unchanged.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class ButtonConfigureSetter(private val theme: AppConsentTheme, private val locale: Locale) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.buttonConfigureText = AppConsentTheme.findLocalized(list, locale) ?: theme.buttonConfigureText
    }
}
