/*
 * A one-argument function object that stores the string it receives as the theme's
 * tertiaryPlainText.
 */
package com.fenmelio.appconsentv3.ui

import kotlin.jvm.internal.Lambda

internal class TertiaryPlainTextSetter(
    private val theme: AppConsentTheme
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(p1: String) {
        theme.tertiaryPlainText = p1
    }
}
