package com.welsavel.igniteui.odfe

import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.notification.UiBackgroundTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J8: ODFE v1 enrolls a never-enrolled user and runs its initializer when the engine starts it
 * (event 800200).
 * J9: ODFE v2 (event 800400) shows the onboarding notification to a user who has not yet chosen.
 */
@RunWith(RobolectricTestRunner::class)
class OdfeFlowTest : UiBackgroundTest() {

    @Test
    fun odfeV1StartEnrollsTheUser() {
        env.configure {
            odfeEnabledAndEnrollUser = true
            odfeInitialDelaySeconds = 0L
        }
        env.startUi()

        IgniteConnector.getInstance(env.app).sendEvent(800200)
        LegacyEnv.waitFor { OdfeStorageUtils(env.app).odfeInitialized }

        assertEquals(OdfeUserState.OdfeEnrolled, OdfeStorageUtils(env.app).odfeUserAcceptance)
    }

    @Test
    fun odfeV2StartShowsTheOnboardingNotification() {
        env.configure {
            odfeEnabled = true
            odfeInitialNotificationDelaySeconds = 0L
        }
        env.startUi()

        IgniteConnector.getInstance(env.app).sendEvent(800400)
        LegacyEnv.waitFor { env.notifications.allNotifications.isNotEmpty() }

        assertEquals(800401, env.notifications.activeNotifications.single().id)
        assertTrue(OdfeStorageUtils(env.app).odfeV2Initialized)
    }
}
