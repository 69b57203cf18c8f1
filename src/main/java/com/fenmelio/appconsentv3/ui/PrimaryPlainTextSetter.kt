/*
 * A one-argument function object that stores the string it receives as the theme's
 * primaryPlainText.
 */
package com.fenmelio.appconsentv3.ui

import kotlin.jvm.internal.Lambda

internal class PrimaryPlainTextSetter(
    private val theme: AppConsentTheme
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(it: String) {
        theme.primaryPlainText = it
    }
}
