/*
 * Copies each received string unchanged, without parsing, into the theme's thirdRawText field.
 */
package com.fenmelio.appconsentv3.ui

private class StringFieldSetterThird(private val theme: AppConsentTheme) :
  (String) -> Unit {
  override fun invoke(it: String) {
    theme.thirdRawText = it
  }
}
