/*
 * Stores AppConsentTheme.parseString of each received string in the theme's firstParsedValue
 * field.
 */
package com.fenmelio.appconsentv3.ui

private class ParsedStringFieldSetterFirst(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.firstParsedValue = AppConsentTheme.parseString(it)
  }
}
