package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * installationStatus: 6 scheduled, 1 started, 2 installing, 3 installed, 4 failed, 5 cancelled.
 */
@Parcelize
data class TaskInfoV2(
    val taskId: String,
    val installationStatus: Int,
    val application: Application? = null,
    var partnerMetadata: String? = null,
) : Parcelable
