package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Analytics event the client SDK broadcasts as JSON (ClientReceiver).
 */
@Parcelize
data class AnalyticsEvent(
    val code: Int,
    val packageName: String? = null,
    val versionName: String? = null,
    val errorReason: String? = null,
) : Parcelable
