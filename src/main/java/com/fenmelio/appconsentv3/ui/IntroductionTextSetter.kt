/*
 * Writes the locale's match into theme.introductionText, keeping the old text on null, then copies
 * that result into introductionTextResolved.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class IntroductionTextSetter(private val theme: AppConsentTheme, private val locale: Locale) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.introductionText = AppConsentTheme.findLocalized(list, locale) ?: theme.introductionText
        theme.introductionTextResolved = theme.introductionText
    }
}
