/*
 * A one-argument function object that picks the locale's text from a list and stores it as the
 * theme's see-more legal button text.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class ButtonSeeMoreLegalTextSetter(
    private val theme: AppConsentTheme,
    private val locale: Locale
) : Lambda<Unit>(1), Function1<List<*>, Unit> {

    override fun invoke(p1: List<*>) {
        val text = AppConsentTheme.localizedText(p1, locale)
        // When localizedText returns null, the existing text is kept.
        theme.buttonSeeMoreLegalText = text ?: theme.buttonSeeMoreLegalText
    }
}
