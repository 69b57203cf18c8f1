/*
 * Checks AppConsentTheme.findLocalizedText. It picks a text for a locale from a list that may hold
 * items other than LocalizedString. An entry whose tag equals the full locale tag wins, then one
 * tagged with only the language, else null.
 */
package com.fenmelio.appconsentv3.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Locale

/** The locale lookup every theme text setter rests on. */
class AppConsentThemeTest {
    private val texts = listOf(
        "not a translation",
        LocalizedString("en", "Accept all"),
        LocalizedString("fr-CA", "Tout accepter (CA)"),
        LocalizedString("fr", "Tout accepter")
    )

    @Test
    fun findsTheFullTagFirstThenTheLanguageAndElseNothing() {
        assertEquals("Tout accepter (CA)", AppConsentTheme.findLocalizedText(texts, Locale.CANADA_FRENCH))
        // fr-FR has no exact entry, so the plain "fr" entry is used even though "fr-CA" comes
        // before it.
        assertEquals("Tout accepter", AppConsentTheme.findLocalizedText(texts, Locale.FRANCE))
        assertEquals("Accept all", AppConsentTheme.findLocalizedText(texts, Locale.US))
        assertNull(AppConsentTheme.findLocalizedText(texts, Locale.GERMANY))
    }
}
