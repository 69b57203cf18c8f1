package com.welsavel.ignite.common.extensions

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.welsavel.ignite.task.TaskRetryLogic
import java.io.File

/**
 * Adds the number of retries to the map if it is available.
 */
fun <V> addRetriesNumber(map: MutableMap<String, V>?, retryLogic: TaskRetryLogic): MutableMap<String, V>? =
    @Suppress("UNCHECKED_CAST")
    map?.also { it["numRetries"] = retryLogic.numRetries.toString() as V }

/**
 * Gets information about package from given file.
 */
fun PackageManager.getPackageInfoFor(file: File): PackageInfo? =
    if (file.extension == "apk") getPackageArchiveInfo(file.path, 0) else null

/**
 * A missing file reports 0.0 instead of throwing, so an absent download looks the same as an empty
 * one.
 */
fun File.getSize() = if (exists().not()) 0.0 else length().toDouble()

/**
 * Null or non-numeric input maps to -1. For example, "12a" gives -1 and "12" gives 12.
 */
fun String?.toIntOrUnknownAppId() = this?.toIntOrNull() ?: -1

/**
 * Parses the string as a Uri, or returns null if parsing fails.
 */
fun String.toUriOrNull() = try {
    Uri.parse(this)
} catch (e: NullPointerException) {
    null
}
