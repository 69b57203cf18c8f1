/*
 * Answers queries for stored tracker entries, returning each one as an encrypted JSON string
 * together with its package name. onCreate opens the storage and adds an app-specific authority to
 * the matcher. After that, query looks up the packages named in selectionArgs, or every stored
 * entry when none are given. Writes are not supported.
 */
package com.welsavel.igniteui.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.igniteui.util.AesGcmHelper

import org.json.JSONObject

class AdjustContentProvider: ContentProvider() {

    /**
     * The three fixed authorities and the one added in onCreate all map path trackers to code 1,
     * the only code query handles.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.adjust.preinstall", "trackers", 1)
        addURI("com.adjust.preinstall.sdk", "trackers", 1)
        addURI("com.adjust.preinstall.ignite", "trackers", 1)
    }

    private lateinit var adjustStorage: IgniteSecureStorage

    override fun onCreate(): Boolean {
        adjustStorage = IgniteSecureStorage(context!!, "com.welsavel.ignite.attribution.ADJUST_STORAGE")
        val authority = context!!.packageName + ".attribution.adjust"
        uriMatcher.addURI(authority, "trackers", 1)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val cursor = MatrixCursor(arrayOf("encrypted_data", "package_name"))
        when (uriMatcher.match(uri)) {
            1 -> {
                // Packages without an entry are skipped and repeated names give repeated rows; for
                // example, selectionArgs a, b with only a stored yields one row for a.
                if (selectionArgs != null && selectionArgs.isNotEmpty()) {
                    for (packageName in selectionArgs!!) {
                        if (adjustStorage.contains(packageName)) {
                            cursor.addRow(
                                arrayOf(
                                    buildProviderJson(
                                        AesGcmHelper.encrypt(
                                            "YOUR_ADJUST_ENCRYPTION_KEY",
                                            adjustStorage.getString(packageName, "")
                                        )
                                    ),
                                    packageName
                                )
                            )
                        }
                    }
                } else {
                    // Each stored value is cast to String, so a non-string entry throws a
                    // ClassCastException out of query.
                    for ((key, value) in adjustStorage.all) {
                        cursor.addRow(
                            arrayOf(
                                buildProviderJson(AesGcmHelper.encrypt(
                                    "YOUR_ADJUST_ENCRYPTION_KEY",
                                    value as String
                                )),
                                key
                            )
                        )
                    }
                }
            }
        }
        // An unmatched URI still gets the empty two-column cursor, never null.
        return cursor
    }

    override fun getType(uri: Uri): String? = "text/plain"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * No rows are ever removed or changed; delete and update both return -1.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = -1

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = -1

    /**
     * Puts the encrypted text under the details key, beside a fixed provider value.
     */
    private fun buildProviderJson(encryptedData: String): String {
        val obj = JSONObject()
        obj.put("provider", "digital_turbine")
        obj.put("details", encryptedData)
        return obj.toString()
    }
}
