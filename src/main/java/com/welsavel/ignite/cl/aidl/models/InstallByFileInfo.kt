package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the partner tells about a shared APK file, stored in metadata under the file's URI.
 */
@Parcelize
data class InstallByFileInfo(
    val initialFileUri: String? = null,
    val packageName: String? = null,
) : Parcelable
