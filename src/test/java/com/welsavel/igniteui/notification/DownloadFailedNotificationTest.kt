package com.welsavel.igniteui.notification

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.google.gson.Gson
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase
import com.welsavel.igniteui.receiver.NotificationActionsBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

/**
 * J1: a download the engine reports as failed shows the "download failed" notification.
 * J3: its "go to the store" button closes it and opens the app's store page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class)
class DownloadFailedNotificationTest : UiBackgroundTest() {

    @Test
    fun failedDownloadNotificationOpensTheStorePage() {
        env.startUi()
        val app = ServerResponse.AppData().apply {
            ApplicationId = 101
            APKPackageName = "com.example.weatherly"
            ApplicationName = "Weatherly"
        }
        (IgniteConnector.getInstance(env.app) as IgniteConnectorImplBase).postDownloadEnded(
            77, "com.example.weatherly", "Weatherly", IOException("connection reset"), NotificationType.DEFAULT,
            "p-1", "inLife", "s-1", Gson().toJson(app), null, null)
        LegacyEnv.waitFor { env.notifications.allNotifications.isNotEmpty() }

        val failed = env.notifications.allNotifications.single()
        val storeButton = failed.actions.single()
        NotificationActionsBroadcastReceiver().onReceive(env.app, shadowOf(storeButton.actionIntent).savedIntent)
        LegacyEnv.waitFor { shadowOf(env.app).peekNextStartedActivity() != null }

        assertEquals("market://details?id=com.example.weatherly", shadowOf(env.app).nextStartedActivity.dataString)
        assertEquals(0, env.notifications.allNotifications.size)
    }
}
