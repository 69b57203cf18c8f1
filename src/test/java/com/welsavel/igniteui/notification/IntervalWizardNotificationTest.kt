package com.welsavel.igniteui.notification

import android.app.Notification
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/**
 * J7: on a carrier whose config has an interval-wizard window, a user who last saw the app list
 * more than the configured months ago gets the interval wizard notification, once per window.
 */
@RunWith(RobolectricTestRunner::class)
class IntervalWizardNotificationTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun passedCheckShowsTheIntervalWizardOncePerWindow() {
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), host.controller).registerConfig())
        fetchLocaleConfig()
        val appList = AppListHelper.getInstance(host.app)
        appList.appListSeenTimestampForIntervalWizard = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(100)

        IgniteConnector.getInstance(host.app).sendEvent(609110)
        idleUntil { notifications().activeNotifications.any { it.id == 700119 } }
        val shown = notifications().activeNotifications.single { it.id == 700119 }.notification
        assertEquals("Pick the apps you want", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("See the apps", shown.actions.single().title.toString())

        assertEquals(IgniteConnector.getInstance(host.app).uiConfig.intervalWizardCurrentWindow().hashCode(),
            appList.lastHandledWindowHashCodeForIntervalWizard)
    }
}
