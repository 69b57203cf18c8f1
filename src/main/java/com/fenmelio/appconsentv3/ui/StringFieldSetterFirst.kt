/*
 * Copies each received string unchanged, without parsing, into the theme's firstRawText field.
 */
package com.fenmelio.appconsentv3.ui

private class StringFieldSetterFirst(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.firstRawText = it
  }
}
