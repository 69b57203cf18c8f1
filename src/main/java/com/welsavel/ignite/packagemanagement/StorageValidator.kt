package com.welsavel.ignite.packagemanagement

import java.io.File

/**
 * Whether the volume of path can take an install: installing an APK needs room for the copied
 * file and about as much again for the installed package, plus a reserve the system keeps.
 */
class StorageValidator(private val path: String) {

    fun usableBytes(): Long = File(path).usableSpace

    fun hasSufficientStorageForInstallation(fileSize: Long): Boolean =
        usableBytes() >= fileSize * INSTALL_SPACE_FACTOR + RESERVED_BYTES

    companion object {
        const val INSTALL_SPACE_FACTOR = 2L
        const val RESERVED_BYTES = 50L * 1024 * 1024
    }
}
