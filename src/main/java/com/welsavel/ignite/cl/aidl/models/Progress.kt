package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * eventType 0 is the download phase and 1 the installation phase.
 */
@Parcelize
data class Progress(
    val percentage: Double,
    val eventType: Int,
    val progressStatus: Int = 0,
    val progressStatusMessage: String? = null,
) : Parcelable
