/*
 * Writes the locale's match from a list into theme.buttonLearnMoreText; a null lookup leaves the
 * existing text unchanged.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class ButtonLearnMoreSetter(private val theme: AppConsentTheme, private val locale: Locale) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.buttonLearnMoreText = AppConsentTheme.findLocalized(list, locale) ?: theme.buttonLearnMoreText
    }
}
