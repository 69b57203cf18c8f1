package com.welsavel.igniteui.notification

import android.net.Uri
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.R
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppProductionExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The connector fetches an app list from the backend and hands it to its callbacks.
 * A picked app of the list is downloaded and installed, and its notification says so.
 * (The host's installer and network: AppHost.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppHost.InstallSession::class, AppHost.DefaultNetwork::class])
class GetAppsTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun appListFromTheBackendReachesTheCallbacks() {
        val packages = getApps().list.map { it.packageName }
        assertTrue(packages.toString(), "com.example.weatherly" in packages)
        assertTrue(host.server.received("/GetApps").isNotEmpty())
    }

    @Test
    fun pickedAppInstallsAndItsNotificationSaysSo() {
        val picked = getApps().list.single { it.packageName == "com.example.weatherly" } as AppProductionExtension

        install(picked, true)

        assertEquals(3L, host.app.packageManager.getPackageInfo("com.example.weatherly", 0).longVersionCode)
        idleUntil { notifications().allNotifications.any { it.smallIcon.resId == R.drawable.ic_stat_check } }
    }

    /** 609116 (package-transfer attribution): its setup task asks the ad server on the default network. */
    @Test
    fun packageTransferSetupAsksTheAdServer() {
        host.configure { packageTransferEnabled = true }
        host.server.routeHostsHere(Uri.parse(host.app.getString(R.string.packageTransferAdsUrl)).host)
        getApps()

        IgniteConnector.getInstance(host.app).sendEvent(609116)

        idleUntil("the ad server asked") { host.server.received("/adserver/campaigns").isNotEmpty() }
    }
}
