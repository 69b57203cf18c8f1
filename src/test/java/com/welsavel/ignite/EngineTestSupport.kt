package com.welsavel.ignite

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Makes the device's active network a connected one of this type (ConnectivityManager.TYPE_*); LTE for mobile. */
@Suppress("DEPRECATION")
fun setActiveNetwork(context: Context, type: Int) {
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 13, true, NetworkInfo.State.CONNECTED))
}
