package com.fenmelio.appconsent.core.provider

import android.content.Context
import androidx.core.content.edit

/** Who the user is for the consent server, and whether his consent is still wanted. */
interface UserProvider {
    /** Hash of the notice configuration the user last gave his consent for, empty if never */
    var cmpHash: String
    /** The advertising id last read, null when it could not be read or tracking is limited */
    var adId: String?
    var subjectToGdpr: Boolean
    /** True when the user is subject to GDPR and has not consented to the notice in force */
    val needUserConsents: Boolean
    fun getUserId(): String
    fun setUserId(userId: String)
}

internal class PreferencesUserProvider(context: Context) : UserProvider {
    private val prefs = Preferences.of(context)

    override var cmpHash: String
        get() = prefs.getString(Preferences.CMP_HASH, "") ?: ""
        set(value) = prefs.edit { putString(Preferences.CMP_HASH, value) }

    override var adId: String?
        get() = prefs.getString(Preferences.AD_ID, null)
        set(value) = prefs.edit { putString(Preferences.AD_ID, value) }

    /** Until the consent server has told, the user is taken as subject to GDPR. */
    override var subjectToGdpr: Boolean
        get() = prefs.getBoolean(Preferences.SUBJECT_TO_GDPR, true)
        set(value) = prefs.edit { putBoolean(Preferences.SUBJECT_TO_GDPR, value) }

    override val needUserConsents: Boolean
        get() = subjectToGdpr && (cmpHash.isEmpty() || prefs.getBoolean(Preferences.NEED_TO_UPDATE, false))

    override fun getUserId(): String = prefs.getString(Preferences.USER_ID, "") ?: ""

    override fun setUserId(userId: String) = prefs.edit { putString(Preferences.USER_ID, userId) }
}
