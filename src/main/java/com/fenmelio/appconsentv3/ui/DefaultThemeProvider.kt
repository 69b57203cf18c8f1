/*
 * Supplies the consent theme as a no-argument function, asking UIInjector for it on each invoke
 * call.
 */
package com.fenmelio.appconsentv3.ui

import com.fenmelio.appconsentv3.ui.di.UIInjector

private object DefaultThemeProvider : () -> AppConsentTheme {
  override fun invoke(): AppConsentTheme {
    return UIInjector.provideAppConsentTheme()
  }
}
