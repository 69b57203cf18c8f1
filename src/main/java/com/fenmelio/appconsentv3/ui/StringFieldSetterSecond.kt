/*
 * Copies each received string unchanged, without parsing, into the theme's secondRawText field.
 */
package com.fenmelio.appconsentv3.ui

private class StringFieldSetterSecond(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.secondRawText = it
  }
}
