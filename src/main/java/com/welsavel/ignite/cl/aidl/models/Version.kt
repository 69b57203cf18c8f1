/*
 * The API and SDK version strings plus the served features, as a Parcelable.
 */
package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Version(
    val apiVersion: String,
    val sdkVersion: String,
    val featureList: List<Feature>,
) : Parcelable
