/*
 * Resolves localized text from a list for the given locale and stores it as the theme's
 * noticeStackSwitchTitle.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class NoticeStackSwitchTitleResolver(
    val theme: AppConsentTheme,
    val locale: Locale
) : Lambda<Unit>(1), Function1<List<*>, Unit> {

    override fun invoke(p1: List<*>) {
        val s = AppConsentTheme.localizedText(p1, locale)
        // A null result falls back to the existing title.
        theme.noticeStackSwitchTitle = s ?: theme.noticeStackSwitchTitle
    }
}
