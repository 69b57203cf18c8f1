/*
 * Displays a wizard reminder through the engine's notification manager, then hands its delete
 * intent to the dismiss receiver as a swipe would. The swipe must clear the notification and raise
 * the static repost counter to 1. It must also schedule an alarm whose intent targets the alarm
 * receiver, with the notification id as the intent action and the reposted flag set.
 */
package com.welsavel.igniteui.notification

import com.welsavel.ignite.notification.IgniteNotificationManager
import com.welsavel.igniteui.controller.gate.NotificationUIGate
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver
import com.welsavel.igniteui.receiver.UserDismissNotificationBroadcastReceiver
import com.welsavel.igniteui.util.RepostNotificationsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user swipes a wizard reminder away; it is reported, removed and posted again later. */
@RunWith(RobolectricTestRunner::class)
class NotificationSwipeTest {
    @get:Rule
    val host = AppHost()

    /**
     * The repost count is static and outlives a single test, so it is zeroed before each one.
     * Otherwise the count of 1 checked below would depend on earlier tests.
     */
    @Before
    fun resetCounts() {
        RepostNotificationsUtils.reminderRepostCount = 0
    }

    @Test
    fun swipedReminderIsRepostedAfterTheConfiguredDelay() {
        host.configure {
            wizardReminderNotification = true
            reminderWizardRepostEnabled = true
            reminderWizardRepostLimit = 2
            reminderWizardRepostDelaySeconds = 600L
        }
        IgniteNotificationManager.getInstance(host.app).display(IgniteNotificationFactory.buildWizardNotification(
            host.app, 700102, 1, "inLife", "WizardReminderNotification", "s-1", "p-1",
            "Apps for you", "Pick your apps", "Open", "Later", null, null, null))
        val shown = notifications().allNotifications.single()

        // Taken before the dismissal, so the alarm must fire at least 600 s (600000 ms) after this
        // time. For example, before = 1000 needs a trigger time of 601000 or later.
        val before = System.currentTimeMillis()
        UserDismissNotificationBroadcastReceiver().onReceive(host.app, shadowOf(shown.deleteIntent).savedIntent)

        assertTrue(notifications().allNotifications.isEmpty())
        assertEquals(1, RepostNotificationsUtils.reminderRepostCount)
        val repost = nextAlarmIntent()!!
        assertEquals(NotificationAlarmReceiver::class.java.name, repost.component!!.className)
        assertEquals("700102", repost.action)
        assertTrue(repost.getBooleanExtra(NotificationUIGate.NOTIFICATION_REPOSTED, false))
        val alarm = shadowOf(host.app.getSystemService(android.app.AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime >= before + 600_000L)
    }
}
