package com.welsavel.ignite.bl.models.common

/**
 * The local copy of an APK a partner shared: where it lies, its size and the package inside.
 */
data class FileData(
    val localPath: String?,
    val size: Long = 0,
    val packageName: String? = null,
    val versionCode: Long? = null,
)
