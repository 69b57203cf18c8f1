/*
 * Writes the locale's match from a list into theme.finishDescriptionText; a null lookup leaves the
 * existing text unchanged.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class FinishDescriptionSetter(private val theme: AppConsentTheme, private val locale: Locale) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.finishDescriptionText = AppConsentTheme.findLocalized(list, locale) ?: theme.finishDescriptionText
    }
}
