/*
 * Reads one named cursor column as the type of the supplied default, and falls back to that
 * default when the column is null, the type is unsupported or the read throws. getCursorParameter
 * wraps the private typed read and logs any exception under the caller's tag.
 */
package com.ValnoMex.LogiaDeck.DataModel

import android.database.Cursor

import com.welsavel.ignite.logger.Logger

class CursorUtils {
    companion object {
        private fun getColumnValue(c: Cursor, columnIndex: String, defaultValue: Any?): Any? {
            // Only a non-null default triggers the null-column check; a null default matches no
            // branch below and so always yields null.
            if (defaultValue != null && c.isNull(c.getColumnIndex(columnIndex))) return defaultValue
            return when {
                defaultValue is Int -> c.getInt(c.getColumnIndex(columnIndex))
                // Booleans are read as text, and only the exact string "true" maps to true, so
                // "TRUE", "1" or any other value gives false.
                defaultValue is Boolean -> c.getString(c.getColumnIndex(columnIndex)) == "true"
                defaultValue is String -> c.getString(c.getColumnIndex(columnIndex))
                defaultValue is Short -> c.getShort(c.getColumnIndex(columnIndex))
                defaultValue is Float -> c.getFloat(c.getColumnIndex(columnIndex))
                defaultValue is Double -> c.getDouble(c.getColumnIndex(columnIndex))
                defaultValue is Long -> c.getLong(c.getColumnIndex(columnIndex))
                else -> null
            } ?: defaultValue
        }

        fun <T> getCursorParameter(c: Cursor, columnIndex: String, defaultValue: T, callingClass: String): T {
            var returnValue: T = defaultValue
            try {
                // If the read throws, returnValue still holds the default, so the caller gets the
                // default back and only a log line marks the failure.
                returnValue = getColumnValue(c, columnIndex, defaultValue) as T
            } catch (e: Exception) {
                Logger.e("[$callingClass] The exception -> ${e.message} <- was thrown for retrieving value with column index $columnIndex")
            }

            return returnValue
        }

    }
}
