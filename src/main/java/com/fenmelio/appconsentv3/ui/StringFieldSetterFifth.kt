/*
 * Copies each received string unchanged, without parsing, into the theme's fifthRawText field.
 */
package com.fenmelio.appconsentv3.ui

private class StringFieldSetterFifth(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.fifthRawText = it
  }
}
