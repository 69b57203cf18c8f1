/*
 * Stores AppConsentTheme.parseString of each received string in the theme's fifthParsedValue
 * field.
 */
package com.fenmelio.appconsentv3.ui

private class ParsedStringFieldSetterFifth(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.fifthParsedValue = AppConsentTheme.parseString(it)
  }
}
