/*
 * Stores AppConsentTheme.parseString of each received string in the theme's seventhParsedValue
 * field.
 */
package com.fenmelio.appconsentv3.ui

private class ParsedStringFieldSetterSeventh(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.seventhParsedValue = AppConsentTheme.parseString(it)
  }
}
