package com.welsavel.igniteui.activity

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.util.AfterWizardHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: HOME leads to the launcher loading screen while it is enabled; it waits
 * while the engine fetches the locale and app-list configs from the stand-in backend, then opens the
 * after-wizard screen with its session and switches itself off; that screen opens the main screen.
 */
@RunWith(RobolectricTestRunner::class)
// the start leaves "after-wizard launched" set for the rest of the process, as on a device: it runs last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class IgniteLauncherLoadingActivityTest {

    @get:Rule
    val host = AppHost()
    private val app get() = host.app
    private val home get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.packageName)

    @Test
    fun homeOpensTheLoadingScreenWhichOpensTheAfterWizardAndTheMainScreenOnceTheConfigsArrive() {
        val server = host.server
        AfterWizardHelper(app).enableIgniteLauncher(true, false)
        val resolved = app.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(IgniteLauncherLoadingActivity::class.java.name, resolved!!.activityInfo.name)

        val loading = Robolectric.buildActivity(IgniteLauncherLoadingActivity::class.java,
            Intent(home).setComponent(ComponentName(app, IgniteLauncherLoadingActivity::class.java))).setup()
        // the engine fetches the configs; the loading screen moves on once the app-list config is stored
        val afterWizard = awaitStarted(AfterWizardActivity::class.java)
        assertNotNull(afterWizard.getStringExtra("[MainActivity]-Session Id Key"))
        assertTrue(server.received("/GetLocaleConfig").isNotEmpty())
        assertTrue(server.received("/GetAppListConfig").isNotEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(loading.get().isFinishing)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(
            ComponentName(app, IgniteLauncherLoadingActivity::class.java)))

        Robolectric.buildActivity(AfterWizardActivity::class.java, afterWizard).setup()
        awaitStarted(MainActivity::class.java)
    }

    private fun awaitStarted(type: Class<*>): Intent {
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            val next = shadowOf(app).nextStartedActivity ?: continue
            assertEquals(type.name, next.component?.className)
            return next
        }
        throw AssertionError("${type.simpleName} not started")
    }

    @Test
    fun aLoadingScreenSeenBeforeClosesAtOnceAndLeavesTheBarsShown() {
        val helper = AfterWizardHelper(app)
        helper.enableIgniteLauncher(true, false)
        helper.setSeenBefore()

        // it closes while it is created, so the system neither resumes nor stops it
        val controller = Robolectric.buildActivity(IgniteLauncherLoadingActivity::class.java,
            Intent(home).setComponent(ComponentName(app, IgniteLauncherLoadingActivity::class.java))).create()

        assertTrue(controller.get().isFinishing)
        assertFalse(helper.isStatusBarNavBarhidden)
    }

    @Test
    fun anEnterpriseOwnedDeviceSkipsTheLoadingScreen() {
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
