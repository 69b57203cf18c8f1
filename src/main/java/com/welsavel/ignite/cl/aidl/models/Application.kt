package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An application as the partner app names it: by id, by package name or by the URI of an APK
 * file it shares. Used as a map key, so equality covers all three fields.
 */
@Parcelize
data class Application(
    val applicationId: Int? = null,
    val uri: String? = null,
    val packageName: String? = null,
) : Parcelable
