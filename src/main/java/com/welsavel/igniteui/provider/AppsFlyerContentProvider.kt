/*
 * Returns stored transaction ids to callers. A caller that has its own entry gets only that value.
 * One fixed caller package can instead look up the packages in selectionArgs, or all entries,
 * through a matched URI. Every other caller receives an empty cursor.
 */
package com.welsavel.igniteui.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.storage.IgniteSecureStorage

class AppsFlyerContentProvider: ContentProvider() {

    /**
     * The two fixed authorities and the one added in onCreate map path transaction_id to code 1.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.oem.attribution", "transaction_id", 1)
        addURI("com.oem.attribution.sdk", "transaction_id", 1)
    }

    private lateinit var appsFlyerStorage: IgniteSecureStorage

    override fun onCreate(): Boolean {
        appsFlyerStorage = IgniteSecureStorage(context!!, "com.welsavel.ignite.attribution.APPSFLYER_STORAGE")
        val authority = context!!.packageName + ".attribution.appsflyer"
        uriMatcher.addURI(authority, "transaction_id", 1)
        Logger.d("APPSFLYER-VS Content Provider Initiated")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val cursor = MatrixCursor(arrayOf("transaction_id"))
        // A null calling package throws here, before any lookup.
        val callerPackage = callingPackage!!
        // The caller's own entry takes precedence, so the URI is not matched and selectionArgs are
        // ignored for that caller.
        if (appsFlyerStorage.contains(callerPackage)) {
            cursor.addRow(arrayOf(appsFlyerStorage.getString(callerPackage, "")))
        } else if (callerPackage == "com.example.attributioncr") {
            when (uriMatcher.match(uri)) {
                1 -> {
                    if (selectionArgs != null && selectionArgs.isNotEmpty()) {
                        // Rows carry only the id and no package column, so results follow
                        // selectionArgs order with missing packages left out.
                        for (packageName in selectionArgs!!) {
                            if (appsFlyerStorage.contains(packageName)) {
                                cursor.addRow(arrayOf(appsFlyerStorage.getString(packageName, "")))
                            }
                        }
                    } else {
                        // Each key is read back through getString rather than taking the map value
                        // directly.
                        for ((key, _) in appsFlyerStorage.all) {
                            cursor.addRow(arrayOf(appsFlyerStorage.getString(key, "")))
                        }
                    }
                }
            }
        }
        // Unmatched URIs and unknown callers get an empty single-column cursor.
        return cursor
    }

    override fun getType(uri: Uri): String = "text/plain"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = -1

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = -1
}
