/*
 * A function object that resolves the locale's text from a list of entries and assigns it to the
 * theme's noticeConsentableDetailLabel1.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class NoticeConsentableDetailLabel1Resolver(
    private val theme: AppConsentTheme,
    private val locale: Locale
) : Lambda<Unit>(1), Function1<List<*>, Unit> {

    override fun invoke(p1: List<*>) {
        val text = AppConsentTheme.localizedText(p1, locale)
        // If no text is resolved (null), the current label stays unchanged.
        theme.noticeConsentableDetailLabel1 = text ?: theme.noticeConsentableDetailLabel1
    }
}
