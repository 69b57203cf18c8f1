/*
 * Sets localizedVendorNonLegIntPopover on the shared theme from a list of localized strings,
 * matched against one fixed locale.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

internal class LocalizedVendorNonLegIntPopoverUpdater(private val theme: AppConsentTheme, private val locale: Locale) :
  (List<LocalizedString?>) -> Unit {
  private fun updateLocalizedText(it: List<LocalizedString?>) {
    // A null match falls back to the plain vendorNonLegIntPopover value.
    theme.localizedVendorNonLegIntPopover = AppConsentTheme.findLocalizedText(it, locale) ?: theme.vendorNonLegIntPopover
  }

  override fun invoke(it: List<LocalizedString?>) {
    updateLocalizedText(it)
  }
}
