package com.welsavel.igniteui.notification

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.google.gson.Gson
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase
import com.welsavel.igniteui.receiver.NotificationActionsBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/**
 * J1: a download the engine reports as failed shows the "download failed" notification.
 * J3: its "go to the store" button closes it and opens the app's store page.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadFailedNotificationTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun failedDownloadNotificationOpensTheStorePage() {
        val app = ServerResponse.AppData().apply {
            ApplicationId = 101
            APKPackageName = "com.example.weatherly"
            ApplicationName = "Weatherly"
        }
        (IgniteConnector.getInstance(host.app) as IgniteConnectorImplBase).postDownloadEnded(
            77, "com.example.weatherly", "Weatherly", IOException("connection reset"), NotificationType.DEFAULT,
            "p-1", "inLife", "s-1", Gson().toJson(app), null, null)
        idleUntil { notifications().allNotifications.isNotEmpty() }

        val failed = notifications().allNotifications.single()
        val storeButton = failed.actions.single()
        NotificationActionsBroadcastReceiver().onReceive(host.app, shadowOf(storeButton.actionIntent).savedIntent)
        idleUntil { shadowOf(host.app).peekNextStartedActivity() != null }

        assertEquals("market://details?id=com.example.weatherly", shadowOf(host.app).nextStartedActivity.dataString)
        assertEquals(0, notifications().allNotifications.size)
    }
}
