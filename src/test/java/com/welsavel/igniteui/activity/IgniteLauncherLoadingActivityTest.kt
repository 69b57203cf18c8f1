package com.welsavel.igniteui.activity

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.welsavel.ignite.Ignite
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.util.AfterWizardHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 3 and J25: the launcher loading screen of the out-of-box flow: HOME leads to it while it is
 * enabled; it waits for the app-list config, then opens the after-wizard screen with its session
 * and switches itself off.
 */
@RunWith(RobolectricTestRunner::class)
class IgniteLauncherLoadingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.packageName)

    @Test
    fun homeOpensTheLoadingScreenWhichOpensTheAfterWizardOnTheConfigEvent() {
        AppHost.installProviders()
        AppHost.goOnline()
        val helper = AfterWizardHelper(app)
        helper.enableIgniteLauncher(true, false)
        val resolved = app.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(IgniteLauncherLoadingActivity::class.java.name, resolved!!.activityInfo.name)

        val controller = Robolectric.buildActivity(IgniteLauncherLoadingActivity::class.java,
            Intent(home).setComponent(ComponentName(app, IgniteLauncherLoadingActivity::class.java))).setup()
        shadowOf(Looper.getMainLooper()).idle()

        // the engine tells that the app-list config arrived
        Ignite.getDefaultController().eventManager.sendEvent(609140)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        val next = shadowOf(app).nextStartedActivity
        assertNotNull(next)
        assertEquals(AfterWizardActivity::class.java.name, next.component!!.className)
        assertNotNull(next.getStringExtra("[MainActivity]-Session Id Key"))
        assertTrue(controller.get().isFinishing)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(
            ComponentName(app, IgniteLauncherLoadingActivity::class.java)))
    }

    @Test
    fun anEnterpriseOwnedDeviceSkipsTheLoadingScreen() {
        AppHost.installProviders()
        AppHost.goOnline()
        // Knox AER: an enterprise's device-management app owns the device
        val admin = ComponentName("com.example.mdm", "com.example.mdm.AdminReceiver")
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        shadowOf(dpm).setActiveAdmin(admin)
        shadowOf(dpm).setDeviceOwner(admin)
        AfterWizardHelper(app).enableIgniteLauncher(true, false)

        val controller = Robolectric.buildActivity(IgniteLauncherLoadingActivity::class.java,
            Intent(home).setComponent(ComponentName(app, IgniteLauncherLoadingActivity::class.java))).setup()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        assertTrue(controller.get().isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertNotNull(next)
        assertNull(next.component)
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME))
    }
}
