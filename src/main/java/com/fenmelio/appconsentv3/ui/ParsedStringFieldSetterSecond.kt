/*
 * Stores AppConsentTheme.parseString of each received string in the theme's secondParsedValue
 * field.
 */
package com.fenmelio.appconsentv3.ui

private class ParsedStringFieldSetterSecond(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.secondParsedValue = AppConsentTheme.parseString(it)
  }
}
