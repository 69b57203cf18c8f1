/*
 * Persists only the exchange user data's unstructured text. Each read builds a new XChangeUserData
 * that holds just that text, so other fields a caller set are not kept.
 */
package com.fenmelio.appconsent.core.provider

import android.content.Context
import androidx.core.content.edit
import com.fenmelio.appconsent.core.model.api.XChangeUserData

/** The user data to share with the exchange service, kept until replaced. */
interface XChangeProvider {
    var xChangeUserData: XChangeUserData?
}

internal class PreferencesXChangeProvider(context: Context) : XChangeProvider {
    private val prefs = Preferences.of(context)

    /**
     * Setting null stores a null string, which SharedPreferences treats as removing the key, so
     * the next read returns null.
     */
    override var xChangeUserData: XChangeUserData?
        get() = prefs.getString(Preferences.XCHANGE_USER_DATA, null)?.let { XChangeUserData.Builder().unstructuredData(it).build() }
        set(value) = prefs.edit { putString(Preferences.XCHANGE_USER_DATA, value?.unstructuredData) }
}
