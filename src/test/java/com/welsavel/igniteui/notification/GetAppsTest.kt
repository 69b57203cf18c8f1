package com.welsavel.igniteui.notification

import android.net.Uri
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.R
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppProductionExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J17: the connector fetches an app list from the backend and hands it to its callbacks.
 * A picked app of the list is downloaded and installed, and its notification says so.
 * (The host's installer and network: AppHost.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppHost.InstallSession::class, AppHost.DefaultNetwork::class])
class GetAppsTest : UiBackgroundTest() {

    @Test
    fun appListFromTheBackendReachesTheCallbacks() {
        val packages = env.getApps().list.map { it.packageName }
        assertTrue(packages.toString(), "com.example.weatherly" in packages)
        assertTrue(env.server.received("/GetApps").isNotEmpty())
    }

    @Test
    fun pickedAppInstallsAndItsNotificationSaysSo() {
        env.startUi()
        val picked = env.getApps().list.single { it.packageName == "com.example.weatherly" } as AppProductionExtension

        env.install(picked, true)

        assertEquals(3L, env.app.packageManager.getPackageInfo("com.example.weatherly", 0).longVersionCode)
        LegacyEnv.waitFor { env.notifications.allNotifications.any { it.smallIcon.resId == R.drawable.ic_stat_check } }
    }

    /** 609116 (package-transfer attribution): its setup task asks the ad server on the default network. */
    @Test
    fun packageTransferSetupAsksTheAdServer() {
        env.configure { packageTransferEnabled = true }
        env.server.routeHostsHere(Uri.parse(env.app.getString(R.string.packageTransferAdsUrl)).host)
        env.getApps()

        IgniteConnector.getInstance(env.app).sendEvent(609116)

        LegacyEnv.waitFor(20_000) { env.server.received("/adserver/campaigns").isNotEmpty() }
    }
}
