/*
 * Writes the locale's match from a list into theme.finishSubtitleText; a null lookup keeps the
 * existing text.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class FinishSubtitleSetter(private val theme: AppConsentTheme, private val locale: Locale) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.finishSubtitleText = AppConsentTheme.findLocalized(list, locale) ?: theme.finishSubtitleText
    }
}
