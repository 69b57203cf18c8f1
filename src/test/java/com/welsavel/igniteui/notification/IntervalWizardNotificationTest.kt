package com.welsavel.igniteui.notification

import android.app.Notification
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.view.util.AppListHelper
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.MainAndroidApplicationInstance
import com.welsavel.igniteui.activity.IntervalWizardOptOutActivity
import com.welsavel.igniteui.util.IntervalWizardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * J7: on a carrier whose config has an interval-wizard window, a user who last saw the app list
 * more than the configured months ago gets the interval wizard notification, once per window.
 */
@RunWith(RobolectricTestRunner::class)
class IntervalWizardNotificationTest : UiBackgroundTest() {

    @Test
    fun passedCheckShowsTheIntervalWizardOncePerWindow() {
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), env.controller).registerConfig())
        env.startUi()
        env.fetchLocaleConfig()
        LegacyEnv.waitFor { AndroidApplicationInstance.mainRepo.locale.value?.isLocalConfigOptionsValid == true }
        val appList = AppListHelper.getInstance(env.app)
        appList.appListSeenTimestampForIntervalWizard = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(100)

        IgniteConnector.getInstance(env.app).sendEvent(609110)
        LegacyEnv.waitFor { env.notifications.activeNotifications.any { it.id == 700119 } }
        val shown = env.notifications.activeNotifications.single { it.id == 700119 }.notification
        assertEquals("Pick the apps you want", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("See the apps", shown.actions.single().title.toString())

        assertEquals(IgniteConnector.getInstance(env.app).uiConfig.intervalWizardCurrentWindow().hashCode(),
            appList.lastHandledWindowHashCodeForIntervalWizard)
    }

    /** Its third button ("Stop these") opens the opt-out dialog, whose confirm reports and opts out. */
    @Test
    @Config(application = MainAndroidApplicationInstance::class)
    fun stopButtonOpensTheOptOutDialogWhoseConfirmOptsOut() {
        assertTrue(PrerequisitesCheckerAndRegister(IgniteCommons.getInstance(), env.controller).registerConfig())
        env.fetchLocaleConfig()
        env.startUi()
        val appList = AppListHelper.getInstance(env.app)
        appList.appListSeenTimestampForIntervalWizard = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(100)
        appList.overrideIntervalWizardOptOut = true
        IgniteConnector.getInstance(env.app).sendEvent(609110)
        LegacyEnv.waitFor { env.notifications.activeNotifications.any { it.id == 700119 } }

        val stop = env.notifications.activeNotifications.single { it.id == 700119 }.notification.actions
            .map { shadowOf(it.actionIntent).savedIntent }.single { it.action!!.endsWith("NOTIFICATION_ACTION_3_TAPPED") }
        Robolectric.buildActivity(MainActivity::class.java, stop).setup()
        val optOut = shadowOf(env.app).nextStartedActivity
        assertEquals(IntervalWizardOptOutActivity::class.java.name, optOut.component!!.className)
        Robolectric.buildActivity(IntervalWizardOptOutActivity::class.java, optOut).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(IntervalWizardUtils.getLocalOptedIn(env.app))
        LegacyEnv.waitFor { env.server.uevents().run { any { it.contains("IntervalWizardOptOutClickedFromNotification") }
            && any { it.contains("IntervalWizardOptOutConfirmedFromNotification") } } }
    }
}
