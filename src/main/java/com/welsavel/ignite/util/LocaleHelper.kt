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
}
