package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An inventory entry: a package and the version code offered for it (null = any version).
 */
@Parcelize
data class InventoryPackageData(
    val packageName: String,
    val versionCode: Long? = null,
) : Parcelable
