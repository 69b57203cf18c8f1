/*
 * Callback that sets the shared theme's plainText to the text looked up for its locale in a passed
 * list.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class PlainTextUpdater(
    private val theme: AppConsentTheme,
    private val locale: Locale,
) : Function1<List<*>, Unit> {
    override fun invoke(p1: List<*>) {
        applyLocalizedText(texts = p1)
    }

    private fun applyLocalizedText(texts: List<*>) {
        // With no elvis fallback, a null lookup result is stored as is.
        theme.plainText = AppConsentTheme.findLocalizedText(texts, locale = locale)
    }
}
