/*
 * Keeps the library's settings in one private preferences file and stores string-keyed maps in it
 * as JSON text. The providers share these key constants, so two providers that read one key, such
 * as NEED_TO_UPDATE, see the same value.
 */
package com.fenmelio.appconsent.core.provider

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/** The library's small settings, in one preferences file shared by the providers. */
internal object Preferences {
    const val USER_ID = "user_id"
    const val AD_ID = "ad_id"
    const val CMP_HASH = "cmp_hash"
    const val SUBJECT_TO_GDPR = "subject_to_gdpr"
    const val NEED_TO_UPDATE = "need_to_update"
    const val FLOATING_PURPOSES = "floating_purposes"
    const val SAVE_FLOATING_TIME = "save_floating_time"
    const val EXTERNAL_IDS = "external_ids"
    const val XCHANGE_USER_DATA = "xchange_user_data"

    fun of(context: Context): SharedPreferences = context.getSharedPreferences("appconsent_core", Context.MODE_PRIVATE)

    fun SharedPreferences.getMap(key: String): Map<String, Any> {
        // A missing key gives an empty map. Stored text that is not a JSON object makes the
        // JSONObject constructor throw JSONException.
        val json = JSONObject(getString(key, null) ?: return emptyMap())
        return json.keys().asSequence().associateWith { json.get(it) }
    }

    fun SharedPreferences.putMap(key: String, map: Map<String, Any>) = edit().putString(key, JSONObject(map).toString()).apply()
}
