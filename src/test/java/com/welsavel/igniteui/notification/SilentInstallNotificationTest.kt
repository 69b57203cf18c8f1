/*
 * Enables the MBA notification with no delay and takes the block-puzzle entry from the fetched
 * list. It rebuilds that entry through the connector with the odfe trigger source and installs it
 * with showNotifications set to false. The test waits for the MBA notification id and checks that
 * the package is among the silent apps. It then hands the notification's delete intent to the
 * receiver directly and expects no notification to be left.
 */
package com.welsavel.igniteui.notification

import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.mba.MbaNotificationUtils
import com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An app the silent (ODFE) flow downloaded and installed is announced in the "apps installed for you"
 * notification; swiping it away removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppHost.InstallSession::class, AppHost.DefaultNetwork::class])
class SilentInstallNotificationTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun silentlyInstalledAppIsAnnouncedUntilSwipedAway() {
        host.configure {
            mbaNotificationEnabled = true
            // A delay of zero lets the announcement post during the idle wait below.
            mbaNotificationDelaySeconds = 0
        }

        val connector = IgniteConnector.getInstance(host.app) as IgniteConnectorImpl
        val listed = getApps().list.single { it.packageName == "com.example.blockpuzzle" } as AppProductionExtension
        // Passing false for showNotifications means the one notification expected below is the
        // announcement.
        install(connector.toAppProductionExtension(listed.reference, "odfe", null), false)
        idleUntil { notifications().activeNotifications.any { it.id == MbaNotificationUtils.MBA_NOTIFICATION_ID } }
        assertTrue(MbaNotificationUtils.getSilentApps().containsKey("com.example.blockpuzzle"))

        val shown = notifications().allNotifications.single()
        SilentInstallNotificationManagerBroadcastReceiver().onReceive(host.app, shadowOf(shown.deleteIntent).savedIntent)
        assertEquals(0, notifications().allNotifications.size)
    }
}
