package com.welsavel.igniteui.notification

import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.mba.MbaNotificationUtils
import com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J13: an app the silent (ODFE) flow downloaded and installed is announced in the "apps installed for you"
 * notification; swiping it away removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainAndroidApplicationInstance::class, shadows = [AppHost.InstallSession::class, AppHost.DefaultNetwork::class])
class SilentInstallNotificationTest : UiBackgroundTest() {

    @Test
    fun silentlyInstalledAppIsAnnouncedUntilSwipedAway() {
        env.configure {
            mbaNotificationEnabled = true
            mbaNotificationDelaySeconds = 0
        }
        env.startUi()

        val connector = IgniteConnector.getInstance(env.app) as IgniteConnectorImpl
        val listed = env.getApps().list.single { it.packageName == "com.example.blockpuzzle" } as AppProductionExtension
        env.install(connector.toAppProductionExtension(listed.reference, "odfe", null), false)
        LegacyEnv.waitFor { env.notifications.activeNotifications.any { it.id == MbaNotificationUtils.MBA_NOTIFICATION_ID } }
        assertTrue(MbaNotificationUtils.getSilentApps().containsKey("com.example.blockpuzzle"))

        val shown = env.notifications.allNotifications.single()
        SilentInstallNotificationManagerBroadcastReceiver().onReceive(env.app, shadowOf(shown.deleteIntent).savedIntent)
        assertEquals(0, env.notifications.allNotifications.size)
    }
}
