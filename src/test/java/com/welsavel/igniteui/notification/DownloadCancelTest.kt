/*
 * Posts a download-started notification through the connector's base implementation and takes the
 * only action of the only notification. It checks that the action's pending intent carries the
 * cancel action, then hands that intent to the cancel receiver by calling onReceive directly. No
 * notification may remain afterwards.
 */
package com.welsavel.igniteui.notification

import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The "Cancel" button of a download notification removes it and cancels the download. */
@RunWith(RobolectricTestRunner::class)
class DownloadCancelTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun cancelButtonRemovesTheDownloadNotification() {
        (IgniteConnector.getInstance(host.app) as IgniteConnectorImplBase).postDownloadStarted(
            66, "com.example.weatherly", "Weatherly", NotificationType.DEFAULT, "p-1", "inLife", null, null)
        // Posting happens asynchronously, so the test waits for the notification before reading
        // it.
        idleUntil { notifications().allNotifications.isNotEmpty() }

        // single() also fails unless exactly one notification with exactly one action was posted.
        val cancel = notifications().allNotifications.single().actions.single()
        val intent = shadowOf(cancel.actionIntent).savedIntent
        assertEquals(CancelNotificationBroadcastReceiver.CANCEL_NOTIFICATION_ACTION, intent.action)
        CancelNotificationBroadcastReceiver().onReceive(host.app, intent)

        assertEquals(0, notifications().allNotifications.size)
    }
}
