/*
 * A session, carried only as its token string, passable as a Parcelable.
 */
package com.welsavel.ignite.cl.aidl.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Session(val token: String) : Parcelable
