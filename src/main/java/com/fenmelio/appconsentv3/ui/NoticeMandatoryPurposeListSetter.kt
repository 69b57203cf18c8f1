/*
 * Writes the locale's match from a list into theme.noticeMandatoryPurposeList; a null lookup
 * leaves the current value in place.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class NoticeMandatoryPurposeListSetter(private val theme: AppConsentTheme, private val locale: Locale) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.noticeMandatoryPurposeList = AppConsentTheme.findLocalized(list, locale) ?: theme.noticeMandatoryPurposeList
    }
}
