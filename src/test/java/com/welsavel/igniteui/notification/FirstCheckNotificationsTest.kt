package com.welsavel.igniteui.notification

import android.os.Looper
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.gate.FirstBootOptOutNotificationUIGate
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J11: the first passed prerequisites check shows the CCPA privacy disclosure.
 * J12: it also asks once whether the user wants recommendations; the question goes away by itself
 * at its deadline.
 */
@RunWith(RobolectricTestRunner::class)
class FirstCheckNotificationsTest : UiBackgroundTest() {

    @Test
    fun passedCheckShowsTheDisclosureAndTheOptOutQuestionUntilItsDeadline() {
        env.configure {
            showCcpaComplianceNotification = true
            showOptOutNotification = true
        }
        env.startUi()
        val ccpaId = env.app.applicationInfo.uid

        IgniteConnector.getInstance(env.app).sendEvent(609110)
        LegacyEnv.waitFor { env.notifications.allNotifications.size == 2 }

        assertEquals(setOf(ccpaId, FirstBootOptOutNotificationUIGate.TASK_ID),
            env.notifications.activeNotifications.map { it.id }.toSet())
        val deadline = env.app.resources.getInteger(R.integer.OPT_OUT_NOTIFICATION_DISMISS_TIME_IN_SECONDS).toLong()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(deadline))
        assertEquals(listOf(ccpaId), env.notifications.activeNotifications.map { it.id })
    }
}
