package com.welsavel.igniteui.appdetails

import android.widget.TextView
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.delivers.campaign
import com.welsavel.igniteui.idleUntil
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment
import com.welsavel.igniteui.delivers.DeliversAppDetailsImpl
import com.welsavel.igniteui.delivers.DeliversHelper
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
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
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Job 17: the native app details of a deep link's offer show the campaign's app, and its install
 * button hands the app to the engine's download queue.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppDetailsDialogTest {

    @get:Rule
    val host = AppHost()

    @Test
    fun appDetailsShowTheOfferAndInstallQueuesItsDownload() {
        val context = host.app
        val connector = IgniteConnector.getInstance(context)
        val helper = DeliversHelper(connector)
        val deepLink = DeliversDeepLink().apply { campaignId = "cmp-101"; sessionId = "s-1"; triggerSource = "delivers" }
        val offer = helper.convertCampaignToApp(campaign("cmp-101"), deepLink)!!

        AppDetailsDialog.display(context, "p-1", deepLink, deepLink.sessionId, offer,
            DeliversAppDetailsImpl(deepLink, helper), true)
        val intent = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(AppDetailsActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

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
}
