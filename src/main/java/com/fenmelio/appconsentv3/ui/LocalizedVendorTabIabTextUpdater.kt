/*
 * Sets localizedVendorTabIabText on the shared theme from a list of localized strings, matched
 * against one fixed locale.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class LocalizedVendorTabIabTextUpdater(private val theme: AppConsentTheme, private val locale: Locale) :
  (List<LocalizedString?>) -> Unit {
  private fun updateLocalizedText(it: List<LocalizedString?>) {
    // A null match falls back to the plain vendorTabIabText value.
    theme.localizedVendorTabIabText = AppConsentTheme.findLocalizedText(it, locale) ?: theme.vendorTabIabText
  }

  override fun invoke(it: List<LocalizedString?>) {
    updateLocalizedText(it)
  }
}
