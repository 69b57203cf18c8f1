package com.fenmelio.appconsentv3.ui

/**
 * One translation of a notice text: the language code it is written in (e.g. "en", "fr"; a
 * region such as "fr-CA" may follow) and the text itself.
 */
data class LocalizedString(val language: String, val text: String)
