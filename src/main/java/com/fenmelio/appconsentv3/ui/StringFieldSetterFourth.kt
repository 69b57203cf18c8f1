/*
 * Copies each received string unchanged, without parsing, into the theme's fourthRawText field.
 */
package com.fenmelio.appconsentv3.ui

private class StringFieldSetterFourth(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.fourthRawText = it
  }
}
