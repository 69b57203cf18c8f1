package com.welsavel.ignite.bl.common.helper

import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Queries all columns of the given content URI; null when the provider answers nothing.
 */
fun Context.cursor(uri: Uri): Cursor? = contentResolver.query(uri, null, null, null, null)
