package com.welsavel.igniteui.notification

import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J2: the "Cancel" button of a download notification removes it and cancels the download. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class)
class DownloadCancelTest : UiBackgroundTest() {

    @Test
    fun cancelButtonRemovesTheDownloadNotification() {
        env.startUi()
        (IgniteConnector.getInstance(env.app) as IgniteConnectorImplBase).postDownloadStarted(
            66, "com.example.weatherly", "Weatherly", NotificationType.DEFAULT, "p-1", "inLife", null, null)
        LegacyEnv.waitFor { env.notifications.allNotifications.isNotEmpty() }

        val cancel = env.notifications.allNotifications.single().actions.single()
        val intent = shadowOf(cancel.actionIntent).savedIntent
        assertEquals(CancelNotificationBroadcastReceiver.CANCEL_NOTIFICATION_ACTION, intent.action)
        CancelNotificationBroadcastReceiver().onReceive(env.app, intent)

        assertEquals(0, env.notifications.allNotifications.size)
    }
}
