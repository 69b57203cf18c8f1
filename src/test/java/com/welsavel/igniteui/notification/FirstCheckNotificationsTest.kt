/*
 * Turns on both notifications in the host config, sends event 609110 through the connector and
 * waits until two notifications are posted. One is identified by the app's uid and the other by
 * the opt-out gate's task id. After the main looper is advanced by the resource's dismiss time in
 * seconds, only the one identified by the uid remains.
 */
package com.welsavel.igniteui.notification

import android.os.Looper
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The first passed prerequisites check shows the CCPA privacy disclosure.
 * It also asks once whether the user wants recommendations; the question goes away by itself
 * at its deadline.
 */
@RunWith(RobolectricTestRunner::class)
class FirstCheckNotificationsTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun passedCheckShowsTheDisclosureAndTheOptOutQuestionUntilItsDeadline() {
        host.configure {
            showCcpaComplianceNotification = true
            showOptOutNotification = true
        }
        // The disclosure notification is expected to use the app's uid as its id.
        val ccpaId = host.app.applicationInfo.uid

        IgniteConnector.getInstance(host.app).sendEvent(609110)
        idleUntil { notifications().allNotifications.size == 2 }

        assertEquals(setOf(ccpaId, FirstBootOptOutNotificationUIGate.TASK_ID),
            notifications().activeNotifications.map { it.id }.toSet())
        val deadline = host.app.resources.getInteger(R.integer.OPT_OUT_NOTIFICATION_DISMISS_TIME_IN_SECONDS).toLong()
        // Advances the main looper by exactly the configured number of seconds. For example, a
        // resource value of 60 moves it by 60 s, and that must be enough for the question to be
        // dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(deadline))
        assertEquals(listOf(ccpaId), notifications().activeNotifications.map { it.id })
    }
}
