/*
 * Writes the locale's match from a list into theme.continueWithoutAcceptingText; a null lookup
 * substitutes the app's string resource rather than keeping the previous text.
 */
package com.fenmelio.appconsentv3.ui

import android.content.Context
import java.util.Locale

internal class ContinueWithoutAcceptingSetter(private val theme: AppConsentTheme, private val locale: Locale, private val context: Context) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        theme.continueWithoutAcceptingText = AppConsentTheme.findLocalized(list, locale) ?: context.getString(R.string.appconsent_continue_without_accepting_button)
    }
}
