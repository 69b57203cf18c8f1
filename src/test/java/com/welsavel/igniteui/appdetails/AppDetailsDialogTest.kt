package com.welsavel.igniteui.appdetails

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.delivers.campaign
import com.welsavel.igniteui.idleUntil
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.controller.IgniteEngineController
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.activity.deeplink.DeepLinkActivity
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment
import com.welsavel.igniteui.delivers.DeliversAppDetailsImpl
import com.welsavel.igniteui.delivers.DeliversHelper
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.fragment.WebViewBottomSheetDialogFragment
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The native app details of a deep link's offer show the campaign's app, and its install
 * button hands the app to the engine's download queue; opened from a deep link, the screen follows
 * the download, cancels it, and offers to open the app once installed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppDetailsDialogTest {

    @get:Rule
    val host = AppHost()

    /** The native app details of the deep link's offer, as the deep-link screen opens them. */
    private fun openDetails(deepLink: DeliversDeepLink): AppDetailsActivity {
        val helper = DeliversHelper(IgniteConnector.getInstance(host.app))
        val offer = helper.convertCampaignToApp(campaign(deepLink.campaignId!!), deepLink)!!
        AppDetailsDialog.display(host.app, "p-1", deepLink, deepLink.sessionId, offer,
            DeliversAppDetailsImpl(deepLink, helper), true)
        val intent = shadowOf(host.app).nextStartedActivity
        val activity = Robolectric.buildActivity(AppDetailsActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun appDetailsShowTheOfferAndInstallQueuesItsDownload() {
        val connector = IgniteConnector.getInstance(host.app)
        val activity = openDetails(DeliversDeepLink().apply { campaignId = "cmp-101"; sessionId = "s-1"; triggerSource = "delivers" })

        val content = activity.supportFragmentManager.findFragmentById(R.id.app_details_fragment_container)
        assertTrue(content is AppDetailsContentFragment)
        val name = activity.findViewById<TextView>(R.id.fragment_app_details_content_app_name_textview)
        assertEquals("Weatherly", name.text.toString())
        Screens.shoot(activity, "app-details")

        assertFalse(connector.isPackageEnqueuedOrInProgressOrConstrained("com.example.weatherly"))
        val button = activity.findViewById<TextView>(R.id.fragment_app_details_content_action_button)
        button.performClick()
        idleUntil { connector.isPackageEnqueuedOrInProgressOrConstrained("com.example.weatherly") }

        // Robolectric's installer session answers without a status: the install attempt fails and is retried
        val queue = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS)
        idleUntil { queue.tasks.any { it.getInt("keyInstallAttempts", 0) == 1 } }
        // the button's state is worked out again 1 s after the click: still installing (disabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(connector.isPackageEnqueuedOrInProgressOrConstrained("com.example.weatherly"))
        assertFalse(button.isEnabled)
    }

    @Test
    fun anAutoLaunchedAppWithoutALauncherActivityClosesTheDetailsOnceInstalled() {
        val activity = openDetails(DeliversDeepLink().apply { campaignId = "cmp-101"; sessionId = "s-1"; enablePostInstallAutoLaunch = "true" })
        val content = activity.supportFragmentManager.findFragmentById(R.id.app_details_fragment_container) as AppDetailsContentFragment

        // the engine tells the end of the install; the app has no launcher activity
        content.onInstallationEnded(1, "com.example.weatherly", "Weatherly", null, null, null, null, null, null, 0, null, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        assertTrue(activity.isFinishing)
    }

    /** A deep link's offer: while it downloads the screen shows it in progress and cancels it; installed, it opens. */
    @Test
    @Config(shadows = [AppHost.InstallSession::class, AppHost.DefaultNetwork::class])
    fun deepLinkOfferInProgressCancelsAndOpensOnceInstalled() {
        val context = host.app
        // the download of the first attempt stays at its start until the test lets it go on
        val held = CountDownLatch(1)
        host.controller.igniteEngineController.registerCallback(object : IgniteEngineController.Callback {
            override fun onAppDownloadStarted(info: ApplicationTaskInfo) { held.await(20, TimeUnit.SECONDS) }
            override fun onAppDownloadEnded(info: ApplicationTaskInfo, exception: Exception?) {}
            override fun onAppDownloadProgress(info: ApplicationTaskInfo, bytesDownloaded: Long, bytesTotal: Long) {}
            override fun onAppDownloadWillBeRestartedLater(info: ApplicationTaskInfo, exception: Exception?) {}
            override fun onScheduled(info: ApplicationTaskInfo) {}
            override fun onAppInstallStarted(info: ApplicationTaskInfo) {}
            override fun onAppInstallEnded(info: ApplicationTaskInfo, exception: Exception?) {}
            override fun onAppUninstalled(packageName: String) {}
        })
        val link = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("http://ignite.example.com/pages/campaign?campaignId=cmp-103&siteId=site-2"))).setup().get()
        idleUntil("the web sheet") { link.supportFragmentManager.fragments.any { it is WebViewBottomSheetDialogFragment } }
        // no event from the sheet's page: the native app details take over after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val activity = Robolectric.buildActivity(AppDetailsActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val button = activity.findViewById<TextView>(R.id.fragment_app_details_content_action_button)
        val texts = AndroidApplicationInstance.mainRepo.locale.value!!
        val connector = IgniteConnector.getInstance(context)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

        button.performClick()
        idleUntil("the download notification") { notifications.activeNotifications.any { it.id == 103 } }
        // the recheck 1 s after the click, the download still running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(texts.resInstalling, button.text.toString())
        activity.findViewById<View>(R.id.fragment_app_details_content_cancel).performClick()
        // the end of the download reaches the screen after the notifications: install is offered again
        idleUntil("the download cancelled") { button.isEnabled }
        assertFalse(connector.isPackageEnqueuedOrInProgressOrConstrained("com.example.blockpuzzle"))
        assertTrue(notifications.activeNotifications.none { it.id == 103 })

        held.countDown()
        button.performClick()
        idleUntil("the app installed", 60_000) { button.text.toString() == texts.resOpenApp }
        context.packageManager.getPackageInfo("com.example.blockpuzzle", 0)
    }
}
