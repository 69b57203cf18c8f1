/*
 * Resolves localized text from a list for a locale and assigns it directly to the theme's
 * optionalLocalizedText.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class OptionalLocalizedTextResolver(
    private val theme: AppConsentTheme,
    private val locale: Locale
) : Lambda<Unit>(1), Function1<List<*>, Unit> {

    override fun invoke(p1: List<*>) {
        // Unlike the other resolvers, a null result overwrites any previous value.
        theme.optionalLocalizedText = AppConsentTheme.localizedText(p1, locale)
    }
}
