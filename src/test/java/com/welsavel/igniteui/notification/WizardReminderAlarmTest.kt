package com.welsavel.igniteui.notification

import android.app.AlarmManager
import android.content.Intent
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.controller.gate.WizardReminderNotificationUIGate
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.receiver.BootCompletedReceiver
import com.welsavel.igniteui.receiver.NotificationAlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J5: the wizard reminder's alarm, when it goes off, shows the reminder notification.
 * J6: after a reboot the reminder's alarm is set again for its stored deadline.
 */
@RunWith(RobolectricTestRunner::class)
class WizardReminderAlarmTest : UiBackgroundTest() {

    @Test
    fun reminderAlarmShowsTheReminderNotification() {
        env.fetchLocaleConfig()
        env.startUi()
        val uiConfig = IgniteConnector.getInstance(env.app).uiConfig

        WizardReminderNotificationUIGate().scheduleWizardReminderNotification(env.app, uiConfig)

        val alarm = env.nextAlarmIntent()!!
        assertEquals(NotificationAlarmReceiver::class.java.name, alarm.component!!.className)
        assertEquals("700102", alarm.action)
        NotificationAlarmReceiver().onReceive(env.app, alarm)
        LegacyEnv.waitFor { env.notifications.allNotifications.isNotEmpty() }

        val shown = env.notifications.allNotifications.single()
        assertNotNull(shown.contentIntent)
        assertEquals(1, IgniteCommons.getInstance().storage.getInt("keyWizardReminderNotificationDisplayedCount", 0))
    }

    @Test
    fun rebootSetsTheReminderAlarmAgainForItsDeadline() {
        env.startUi()
        WizardReminderNotificationUIGate().scheduleWizardReminderNotification(env.app, IgniteConnector.getInstance(env.app).uiConfig)
        val alarmManager = env.app.getSystemService(AlarmManager::class.java)
        fun reminderAlarm() = shadowOf(alarmManager).scheduledAlarms
            .firstOrNull { shadowOf(it.operation).savedIntent.action == "700102" }
        val deadline = reminderAlarm()!!.triggerAtTime
        // the reboot took the alarm away
        alarmManager.cancel(reminderAlarm()!!.operation)
        assertNull(reminderAlarm())

        BootCompletedReceiver().onReceive(env.app, Intent(Intent.ACTION_BOOT_COMPLETED))
        LegacyEnv.waitFor { reminderAlarm() != null }

        assertEquals(deadline, reminderAlarm()!!.triggerAtTime)
        assertEquals(NotificationAlarmReceiver::class.java.name, shadowOf(reminderAlarm()!!.operation).savedIntent.component!!.className)
    }
}
