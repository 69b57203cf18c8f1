package com.welsavel.ignite.cl

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileInputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The partner app's file provider sharing an APK of the stand-in's data (content://AUTHORITY/<name>):
 * it names the file and its size; the bytes are read through Robolectric's content resolver
 * (register), as its ParcelFileDescriptor can't be opened on this JVM.
 */
class ApkFileProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(file(uri).name, file(uri).length()))
        }

    override fun getType(uri: Uri) = "application/vnd.android.package-archive"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.example.partner.files"

        private fun file(uri: Uri) = File("stubs/data/apps", uri.lastPathSegment.orEmpty())

        /**
         * Shares the APK of that name; returns its content URI.
         */
        fun register(name: String): String {
            Robolectric.setupContentProvider(ApkFileProvider::class.java, AUTHORITY)
            val uri = Uri.parse("content://$AUTHORITY/$name")
            shadowOf(RuntimeEnvironment.getApplication().contentResolver)
                .registerInputStreamSupplier(uri) { FileInputStream(file(uri)) }
            return uri.toString()
        }
    }
}
