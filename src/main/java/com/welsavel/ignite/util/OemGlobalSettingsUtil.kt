package com.welsavel.ignite.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.welsavel.ignite.logger.Logger

class OemGlobalSettingsUtil {

    companion object {
        fun queryValue(context: Context, uri: Uri): String? {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, null, null, null, null)
                // An empty cursor or a missing value column makes the read throw, which the catch
                // logs before null is returned; finally closes the cursor on every path.
                if (cursor != null) {
                    cursor.moveToFirst()
                    return cursor.getString(cursor.getColumnIndex("value"))
                }
            } catch (e: Exception) {
                Logger.e("[OemGlobalSettingsUtil] error while trying to read from global settings", e)
            } finally {
                cursor?.close()
            }
            return null
        }

        fun getOemProperty(context: Context?, uri: String?): String? {
            if (uri == null) {
                return null
            }
            // A null uri returns null before this line, but a null context with a non-null uri
            // throws NullPointerException here.
            val result = queryValue(context!!, Uri.parse("content://$uri"))
            Logger.d("[OemGlobalSettingsUtil] reading oem property $uri = $result")
            return result
        }
    }
}
