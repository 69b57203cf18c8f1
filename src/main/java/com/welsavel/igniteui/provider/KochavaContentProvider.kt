/*
 * Serves stored tracker entries as encrypted JSON strings paired with package names, for queries
 * on two fixed authorities. query returns the packages named in selectionArgs, or every stored
 * entry when none are given. Unmatched URIs get an empty cursor, and all write calls are rejected.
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

class KochavaContentProvider: ContentProvider() {

    /**
     * Unlike the other providers, onCreate adds no app-specific authority, so only these two URIs
     * reach code 1.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.kochava.preinstall", "trackers", 1)
        addURI("com.kochava.preinstall.sdk", "trackers", 1)
    }

    private lateinit var kochavaStorage: IgniteSecureStorage

    override fun onCreate(): Boolean {
        // The storage is opened once here, and query reads from it on every call.
        kochavaStorage = IgniteSecureStorage(context!!, "com.welsavel.ignite.attribution.KOCHAVA_STORAGE")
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
                // Empty and null selectionArgs both fall through to returning everything; named
                // packages without an entry are skipped, so args a, b with only b stored give one
                // row for b.
                if (selectionArgs != null && selectionArgs.isNotEmpty()) {
                    for (packageName in selectionArgs!!) {
                        if (kochavaStorage.contains(packageName)) {
                            cursor.addRow(
                                arrayOf(
                                    buildProviderJson(
                                        AesGcmHelper.encrypt(
                                            "YOUR_KOCHAVA_ENCRYPTION_KEY",
                                            kochavaStorage.getString(packageName, "")
                                        )
                                    ),
                                    packageName
                                )
                            )
                        }
                    }
                } else {
                    // Values are cast to String, so any other stored type throws from query.
                    for ((key, value) in kochavaStorage.all) {
                        cursor.addRow(
                            arrayOf(
                                buildProviderJson(AesGcmHelper.encrypt(
                                    "YOUR_KOCHAVA_ENCRYPTION_KEY",
                                    value as String
                                )),
                                key
                            )
                        )
                    }
                }
            }
        }
        return cursor
    }

    /**
     * The same type is returned for every URI, matched or not.
     */
    override fun getType(uri: Uri): String = "text/plain"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * delete and update return -1 and change nothing.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = -1

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = -1

    /**
     * The result has a provider key with a fixed value and a details key holding the encrypted
     * text.
     */
    private fun buildProviderJson(encryptedData: String): String {
        val obj = JSONObject()
        obj.put("provider", "digital_turbine")
        obj.put("details", encryptedData)
        return obj.toString()
    }
}
