/*
 * Stores AppConsentTheme.parseString of each received string in the theme's thirdParsedValue
 * field.
 */
package com.fenmelio.appconsentv3.ui

private class ParsedStringFieldSetterThird(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.thirdParsedValue = AppConsentTheme.parseString(it)
  }
}
