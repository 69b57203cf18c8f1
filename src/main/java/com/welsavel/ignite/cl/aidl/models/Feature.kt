package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A service feature and the highest version of it this engine serves.
 */
@Parcelize
data class Feature(
    val name: String,
    val versionCode: Int,
) : Parcelable
