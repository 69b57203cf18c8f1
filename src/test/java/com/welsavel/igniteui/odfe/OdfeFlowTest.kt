package com.welsavel.igniteui.odfe

import com.welsavel.igniteui.igniteconnector.IgniteConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.notification.notifications
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ODFE v1 enrolls a never-enrolled user and runs its initializer when the engine starts it
 * (event 800200).
 * ODFE v2 (event 800400) shows the onboarding notification to a user who has not yet chosen.
 */
@RunWith(RobolectricTestRunner::class)
class OdfeFlowTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun odfeV1StartEnrollsTheUser() {
        host.configure {
            odfeEnabledAndEnrollUser = true
            odfeInitialDelaySeconds = 0L
        }

        IgniteConnector.getInstance(host.app).sendEvent(800200)
        idleUntil { OdfeStorageUtils(host.app).odfeInitialized }

        assertEquals(OdfeUserState.OdfeEnrolled, OdfeStorageUtils(host.app).odfeUserAcceptance)
    }

    @Test
    fun odfeV2StartShowsTheOnboardingNotification() {
        host.configure {
            odfeEnabled = true
            odfeInitialNotificationDelaySeconds = 0L
        }

        IgniteConnector.getInstance(host.app).sendEvent(800400)
        idleUntil { notifications().allNotifications.isNotEmpty() }

        assertEquals(800401, notifications().activeNotifications.single().id)
        assertTrue(OdfeStorageUtils(host.app).odfeV2Initialized)
    }
}
