package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A package the partner may update, with the version code the backend offers.
 */
@Parcelize
data class ApplicationPackage(
    val packageName: String,
    val versionCode: Long? = null,
) : Parcelable
