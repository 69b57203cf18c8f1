package com.welsavel.igniteui.notification

import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase
import com.welsavel.igniteui.mba.MbaNotificationUtils
import com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J13: an app the silent (ODFE) flow installed is announced in the "apps installed for you"
 * notification; swiping it away removes it.
 */
@RunWith(RobolectricTestRunner::class)
class SilentInstallNotificationTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun silentlyInstalledAppIsAnnouncedUntilSwipedAway() {
        host.configure {
            mbaNotificationEnabled = true
            mbaNotificationDelaySeconds = 0
        }

        (IgniteConnector.getInstance(host.app) as IgniteConnectorImplBase).postInstallationEnded(
            88, "com.example.weatherly", "Weatherly", null, NotificationType.NONE, "p-1", "odfe", "s-1",
            null, ApplicationTaskInfo.INITIAL_STATUS_NOT_INSTALLED, null, null)
        idleUntil { notifications().activeNotifications.any { it.id == MbaNotificationUtils.MBA_NOTIFICATION_ID } }
        assertTrue(MbaNotificationUtils.getSilentApps().containsKey("com.example.weatherly"))

        val shown = notifications().allNotifications.single()
        SilentInstallNotificationManagerBroadcastReceiver().onReceive(host.app, shadowOf(shown.deleteIntent).savedIntent)
        assertEquals(0, notifications().allNotifications.size)
    }
}
