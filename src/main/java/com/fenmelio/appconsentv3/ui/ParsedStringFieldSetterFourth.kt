/*
 * Stores AppConsentTheme.parseString of each received string in the theme's fourthParsedValue
 * field.
 */
package com.fenmelio.appconsentv3.ui

private class ParsedStringFieldSetterFourth(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.fourthParsedValue = AppConsentTheme.parseString(it)
  }
}
