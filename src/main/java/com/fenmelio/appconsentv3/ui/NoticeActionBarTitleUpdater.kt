/*
 * Callback that sets the shared theme's noticeActionBarTitle to the text looked up for its locale
 * in a passed list, keeping the old value on null.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class NoticeActionBarTitleUpdater(
    private val theme: AppConsentTheme,
    private val locale: Locale,
) : Function1<List<*>, Unit> {
    override fun invoke(p1: List<*>) {
        applyLocalizedText(texts = p1)
    }

    private fun applyLocalizedText(texts: List<*>) {
        theme.noticeActionBarTitle = AppConsentTheme.findLocalizedText(texts, locale = locale) ?: theme.noticeActionBarTitle
    }
}
