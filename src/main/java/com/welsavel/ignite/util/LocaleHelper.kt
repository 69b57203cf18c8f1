package com.welsavel.ignite.util

import android.content.Context
import java.util.Locale

/**
 * The locales the user chose for the device, in preference order.
 */
class LocaleHelper(private val context: Context) {

    fun getLocales(): List<Locale> {
        val locales = context.resources.configuration.locales
        return (0 until locales.size()).map { locales[it] }
    }

    /** The first locale as a language tag (for example "en-US"), or null when there is none. */
    fun getDefaultLocaleTag(): String? = getLocales().firstOrNull()?.toLanguageTag()
}
