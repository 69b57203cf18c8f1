/*
 * A policy key and its value, with a refresh time, sent as a Parcelable.
 */
package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PropertyDetailsData(
    val policyKeyName: String?,
    val policyKeyValue: String?,
    val refreshTime: Long,
) : Parcelable
