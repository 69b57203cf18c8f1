/*
 * Each test has a reminder gate schedule the reminder, then finds the pending alarm in the
 * AlarmManager shadow and either hands its intent straight to NotificationAlarmReceiver or removes
 * it and replays a boot broadcast to BootCompletedReceiver. The first two tests fetch the locale
 * and app-list configs before scheduling. The reboot test schedules on whatever uiConfig the
 * connector already holds. The displayed count read back from IgniteCommons storage shows that the
 * receiver recorded the display.
 */
package com.welsavel.igniteui.notification

import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.gate.MRWizardReminderNotificationUIGate
import com.welsavel.igniteui.controller.gate.WizardReminderNotificationUIGate
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.receiver.BootCompletedReceiver
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The wizard reminder's alarm, when it goes off, shows the reminder notification.
 * After a reboot the reminder's alarm is set again for its stored deadline.
 */
@RunWith(RobolectricTestRunner::class)
class WizardReminderAlarmTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun reminderAlarmShowsTheReminderNotification() {
        fetchLocaleConfig()
        // and the app-list config, as the app fetches it at its start
        IgniteConnector.getInstance(host.app).startGetAppListConfigRequest(null)
        // A null options object compares unequal to true, so the wait goes on until the config has
        // actually arrived.
        idleUntil("the app-list config") { AppListHelper.getInstance(host.app).configuredAppListOptions?.isConfigReceived == true }
        // Taken only after both fetches have finished.
        val uiConfig = IgniteConnector.getInstance(host.app).uiConfig

        WizardReminderNotificationUIGate().scheduleWizardReminderNotification(host.app, uiConfig)

        // The !! makes a missing alarm fail the test at once.
        val alarm = nextAlarmIntent()!!
        assertEquals(NotificationAlarmReceiver::class.java.name, alarm.component!!.className)
        assertEquals("700102", alarm.action)
        // Calling onReceive directly stands for the alarm going off, without moving the clock to
        // the trigger time.
        NotificationAlarmReceiver().onReceive(host.app, alarm)
        // The notification may appear only after queued work runs, so this waits rather than
        // asserting at once.
        idleUntil { notifications().allNotifications.isNotEmpty() }

        // single() fails if no notification or more than one was shown.
        val shown = notifications().allNotifications.single()
        assertNotNull(shown.contentIntent)
        // The default 0 means an unrecorded display fails; exactly 1 means this one display was
        // counted once.
        assertEquals(1, IgniteCommons.getInstance().storage.getInt("keyWizardReminderNotificationDisplayedCount", 0))
    }

    /** The first MR reminder shows the initial MR texts (the retry ones are for the later reminders). */
    @Test
    fun firstMrReminderShowsTheInitialTexts() {
        fetchLocaleConfig()
        IgniteConnector.getInstance(host.app).startGetAppListConfigRequest(null)
        idleUntil("the app-list config") { AppListHelper.getInstance(host.app).configuredAppListOptions?.isConfigReceived == true }

        MRWizardReminderNotificationUIGate().scheduleWizardReminderNotification(host.app, IgniteConnector.getInstance(host.app).uiConfig)
        // also checks the action inline and delivers that same intent.
        NotificationAlarmReceiver().onReceive(host.app, nextAlarmIntent()!!.also { assertEquals("700102", it.action) })
        idleUntil { notifications().allNotifications.isNotEmpty() }

        val shown = notifications().allNotifications.single()
        // the initial and retry titles are the same text; the descriptions differ
        assertEquals(host.app.getString(R.string.mr_initial_reminder_notification_title), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // EXTRA_TEXT holds the description; toString() turns the CharSequence into a String so
        // assertEquals compares text.
        assertEquals(host.app.getString(R.string.mr_initial_reminder_notification_description), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(1, IgniteCommons.getInstance().storage.getInt("keyWizardReminderNotificationDisplayedCount", 0))
    }

    @Test
    fun rebootSetsTheReminderAlarmAgainForItsDeadline() {
        // No config is fetched here; only the alarm's timing matters.
        WizardReminderNotificationUIGate().scheduleWizardReminderNotification(host.app, IgniteConnector.getInstance(host.app).uiConfig)
        val alarmManager = host.app.getSystemService(AlarmManager::class.java)
        // A local function, so each call reads the current alarm list again; it picks the first
        // alarm whose PendingIntent carries the reminder's action.
        fun reminderAlarm() = shadowOf(alarmManager).scheduledAlarms
            .firstOrNull { shadowOf(it.operation).savedIntent.action == "700102" }
        // Recorded before the alarm is cancelled, for comparison after the reboot.
        val deadline = reminderAlarm()!!.triggerAtTime
        // the reboot took the alarm away
        alarmManager.cancel(reminderAlarm()!!.operation)
        assertNull(reminderAlarm())

        BootCompletedReceiver().onReceive(host.app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Rescheduling may run later than onReceive returns, so this waits for the alarm to
        // reappear.
        idleUntil { reminderAlarm() != null }

        // An equal trigger time means the stored deadline was reused, not a new one counted from
        // the boot.
        assertEquals(deadline, reminderAlarm()!!.triggerAtTime)
        assertEquals(NotificationAlarmReceiver::class.java.name, shadowOf(reminderAlarm()!!.operation).savedIntent.component!!.className)
    }
}
