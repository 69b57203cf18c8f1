/*
 * Sets localizedVendorLegInt on the shared theme from a list of localized strings, matched against
 * one fixed locale.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class LocalizedVendorLegIntUpdater(private val theme: AppConsentTheme, private val locale: Locale) :
  (List<LocalizedString?>) -> Unit {
  private fun updateLocalizedText(it: List<LocalizedString?>) {
    // A null match falls back to the plain vendorLegInt value.
    theme.localizedVendorLegInt = AppConsentTheme.findLocalizedText(it, locale) ?: theme.vendorLegInt
  }

  override fun invoke(it: List<LocalizedString?>) {
    updateLocalizedText(it)
  }
}
