/*
 * Pairs an application with its download or installation Progress, as a Parcelable.
 */
package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InstallationProgressData(
    val progress: Progress,
    val application: Application,
) : Parcelable
