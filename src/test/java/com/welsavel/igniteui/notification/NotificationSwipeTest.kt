package com.welsavel.igniteui.notification

import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.igniteui.controller.gate.NotificationUIGate
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver
import com.welsavel.igniteui.receiver.UserDismissNotificationBroadcastReceiver
import com.welsavel.igniteui.util.RepostNotificationsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J4: the user swipes a wizard reminder away; it is reported, removed and posted again later. */
@RunWith(RobolectricTestRunner::class)
class NotificationSwipeTest : UiBackgroundTest() {

    @Before
    fun resetCounts() {
        RepostNotificationsUtils.reminderRepostCount = 0
    }

    @Test
    fun swipedReminderIsRepostedAfterTheConfiguredDelay() {
        env.configure {
            wizardReminderNotification = true
            reminderWizardRepostEnabled = true
            reminderWizardRepostLimit = 2
            reminderWizardRepostDelaySeconds = 600L
        }
        env.startUi()
        IgniteNotificationManager.getInstance(env.app).display(IgniteNotificationFactory.buildWizardNotification(
            env.app, 700102, 1, "inLife", "WizardReminderNotification", "s-1", "p-1",
            "Apps for you", "Pick your apps", "Open", "Later", null, null, null))
        val shown = env.notifications.allNotifications.single()

        val before = System.currentTimeMillis()
        UserDismissNotificationBroadcastReceiver().onReceive(env.app, shadowOf(shown.deleteIntent).savedIntent)

        assertTrue(env.notifications.allNotifications.isEmpty())
        assertEquals(1, RepostNotificationsUtils.reminderRepostCount)
        val repost = env.nextAlarmIntent()!!
        assertEquals(NotificationAlarmReceiver::class.java.name, repost.component!!.className)
        assertEquals("700102", repost.action)
        assertTrue(repost.getBooleanExtra(NotificationUIGate.NOTIFICATION_REPOSTED, false))
        val alarm = shadowOf(env.app.getSystemService(android.app.AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime >= before + 600_000L)
    }
}
