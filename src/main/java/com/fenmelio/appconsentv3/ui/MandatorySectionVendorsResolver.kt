/*
 * Takes a list of localized entries, resolves the text for the given locale and writes it to the
 * theme's mandatorySectionVendors.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class MandatorySectionVendorsResolver(
    val theme: AppConsentTheme,
    val locale: Locale
) : Lambda<Unit>(1), Function1<List<*>, Unit> {

    override fun invoke(p1: List<*>) {
        val s = AppConsentTheme.localizedText(p1, locale)
        // A null result keeps the previous value instead of clearing it.
        theme.mandatorySectionVendors = s ?: theme.mandatorySectionVendors
    }
}
