/*
 * Checks IgniteNotificationManager against Robolectric's shadow NotificationManager. A progress
 * notification is shown under application id 5. Once a user dismissal is reported through
 * NotificationDismissBroadcastReceiver, later progress for that id is suppressed, but a
 * notification without progress is still shown and can be dismissed by id.
 */
package com.welsavel.ignite.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType
import com.welsavel.ignite.notification.advanced.NotificationDismissBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IgniteNotificationManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val system = context.getSystemService(NotificationManager::class.java)!!
    private val manager = IgniteNotificationManager.getInstance(context)

    /**
     * Builds a progress notification for application id 5 on the low-importance channel; percent
     * fills both the %s in the text and the progress bar.
     */
    private fun progress(percent: Int) =
        IgniteNotification(context, "com_dti_app_actions_importance_low", ThrottableNotificationType.ADMIN, false)
            .setApplicationId(5).setTitle("Game").setDescriptionWithFormat("Downloading %s", "$percent%").setProgress(percent)

    @Test
    fun progressIsShownUntilTheUserDismissesItThenOnlyTheResult() {
        manager.display(progress(40))
        val shown = shadowOf(system).getNotification(5)
        assertEquals("Downloading 40%", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS))
        // The channel exists after the first display.
        assertNotNull(system.getNotificationChannel("com_dti_app_actions_importance_low"))

        // Cancelling at the system level mimics the user's swipe; the broadcast then tells the
        // manager, with the id and package joined as "5-com.example.game" and the flag set.
        system.cancel(5)
        NotificationDismissBroadcastReceiver().onReceive(context, Intent()
            .putExtra(NotificationDismissBroadcastReceiver.KEY_ID_PACKAGE_NAME, "5-com.example.game")
            .putExtra(NotificationDismissBroadcastReceiver.KEY_FLAG, true))
        manager.display(progress(60))
        // A new progress update for the dismissed id is not shown.
        assertNull(shadowOf(system).getNotification(5))

        manager.display(IgniteNotification(context, "com_dti_app_actions_importance_low", ThrottableNotificationType.ADMIN, false)
            .setApplicationId(5).setTitle("Game").setDescription("Installed"))
        // A notification without progress is shown even though the user dismissed the progress
        // one.
        assertEquals("Installed", shadowOf(system).getNotification(5).extras.getString(Notification.EXTRA_TEXT))

        // dismissByApplicationId removes the notification shown under that id.
        manager.dismissByApplicationId(5)
        assertNull(shadowOf(system).getNotification(5))
    }
}
