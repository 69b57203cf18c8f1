/*
 * Sets localizedPlainText on the shared theme to the list entry matched for one fixed locale.
 */
package com.fenmelio.appconsentv3.ui

import java.util.Locale

private class LocalizedPlainTextUpdater(private val theme: AppConsentTheme, private val locale: Locale) :
  (List<LocalizedString?>) -> Unit {
  private fun updateLocalizedText(it: List<LocalizedString?>) {
    // Unlike the other updaters there is no fallback, so a failed match stores null.
    theme.localizedPlainText = AppConsentTheme.findLocalizedText(it, locale)
  }

  override fun invoke(it: List<LocalizedString?>) {
    updateLocalizedText(it)
  }
}
