package com.welsavel.ignite

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.welsavel.ignite.config.UserConfig
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer

/** Makes the device's active network a connected one of this type (ConnectivityManager.TYPE_*); LTE for mobile. */
@Suppress("DEPRECATION")
fun setActiveNetwork(context: Context, type: Int) {
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 13, true, NetworkInfo.State.CONNECTED))
}

/**
 * Starts the stand-in server and the engine on Wi-Fi, configured (as the backend's config JSON) to
 * talk to the stand-in; this build counts as the backend's latest version.
 */
fun startEngineOnStandIn(context: Context): StubServer {
    Ignite.release()
    val server = StubServer.start()
    setActiveNetwork(context, ConnectivityManager.TYPE_WIFI)
    UserConfig(context).setIgniteConfigJsonString(server.igniteConfigJson())
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 1_000_000L
    Ignite.init(context)
    return server
}
