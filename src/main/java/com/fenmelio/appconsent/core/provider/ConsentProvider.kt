package com.fenmelio.appconsent.core.provider

import android.content.Context
import androidx.core.content.edit
import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.provider.Preferences.getMap
import com.fenmelio.appconsent.core.provider.Preferences.putMap

/** The consent data besides the choices themselves: update flag, floating purposes, external ids. */
interface ConsentProvider {
    /** Set when the consent server's notice changed since the user's consent */
    var needToUpdate: Boolean
    /** Floating purposes by extra id, as set by the host app */
    var floatingPurposes: Map<String, Boolean>
    /** Time (ms) the floating purposes were set and not yet saved on the consent server, 0 when saved */
    val saveFloatingTime: Long
    var externalIds: Map<String, String>
    /** Forgets the user's choices (stored state, consent hash, floating purposes) */
    fun clearConsents()
    fun clearSaveFloatingTime()
}

internal class PreferencesConsentProvider(context: Context, private val stateDao: StateDao) : ConsentProvider {
    private val prefs = Preferences.of(context)

    override var needToUpdate: Boolean
        get() = prefs.getBoolean(Preferences.NEED_TO_UPDATE, false)
        set(value) = prefs.edit { putBoolean(Preferences.NEED_TO_UPDATE, value) }

    override var floatingPurposes: Map<String, Boolean>
        get() = prefs.getMap(Preferences.FLOATING_PURPOSES).mapValues { it.value as Boolean }
        set(value) {
            prefs.putMap(Preferences.FLOATING_PURPOSES, value)
            prefs.edit { putLong(Preferences.SAVE_FLOATING_TIME, System.currentTimeMillis()) }
        }

    override val saveFloatingTime: Long
        get() = prefs.getLong(Preferences.SAVE_FLOATING_TIME, 0L)

    override var externalIds: Map<String, String>
        get() = prefs.getMap(Preferences.EXTERNAL_IDS).mapValues { it.value.toString() }
        set(value) = prefs.putMap(Preferences.EXTERNAL_IDS, value)

    override fun clearConsents() {
        stateDao.clear()
        prefs.edit {
            remove(Preferences.CMP_HASH)
            remove(Preferences.NEED_TO_UPDATE)
            remove(Preferences.FLOATING_PURPOSES)
            remove(Preferences.SAVE_FLOATING_TIME)
        }
    }

    override fun clearSaveFloatingTime() = prefs.edit { remove(Preferences.SAVE_FLOATING_TIME) }
}
