/*
 * Each test builds DeepLinkActivity from a VIEW intent made by link and lets the activity work
 * against the host's stub server. It then runs the main looper, either fully or until a condition
 * holds. Results are read from three places: the requests the server received, the shadow
 * application's queue of started activities, and the dialog's views. The rule is an instance
 * property, and JUnit makes a new test instance per test, so each test gets its own host.
 */
package com.welsavel.igniteui.activity.deeplink

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.activity.Screens
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity
import com.welsavel.igniteui.delivers.DeliversHelper
import com.welsavel.igniteui.delivers.campaign
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.google.gson.Gson
import com.welsavel.igniteui.fragment.WebViewBottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * A campaign link opened as a VIEW intent is resolved
 * through the ad server, the campaign's web app details are shown in the bottom sheet, and
 * without the page's "shown" event the native app details take over after 5 s.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeepLinkActivityTest {

    /**
     * The Robolectric application, used here for intent resolution, broadcasts and the shadow's
     * record of started activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val host = AppHost()
    /**
     * A getter rather than a stored value, so each use reads the host's current server instead of
     * one captured when the test instance is built.
     */
    private val server get() = host.server

    /**
     * The query is appended unencoded, so callers pass ready-made pairs such as
     * "campaignId=cmp-102&siteId=site-1".
     */
    private fun link(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("http://ignite.example.com/pages/campaign?$query"))

    @Test
    fun campaignLinkShowsTheWebSheetThenFallsBackToTheNativeAppDetails() {
        // the manifest's filter sends the campaign links of the browser here
        val resolved = app.packageManager.queryIntentActivities(link("campaignId=cmp-102"), 0)
        // single() also fails when no activity or more than one matches, so this proves the link
        // resolves only to this activity.
        assertEquals(DeepLinkActivity::class.java.name, resolved.single().activityInfo.name)

        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java,
            link("campaignId=cmp-102&siteId=site-1&tsti=true")).setup().get()
        // Resolution goes through the server off the main thread, so the test polls until the
        // sheet fragment is attached.
        idleUntil { activity.supportFragmentManager.fragments.any { it is WebViewBottomSheetDialogFragment } }

        // single() fails unless the campaigns endpoint was asked exactly once.
        val asked = server.received("/adserver/campaigns").single()
        // The request's text is the failure message, so a mismatch shows what was actually sent.
        assertTrue(asked.toString(), asked.toString().contains("flows=delivers"))
        assertTrue(asked.toString(), asked.toString().contains("campaignId=cmp-102"))

        // Moving the main looper's clock 5 s ahead fires the fallback, because the sheet's page
        // never reports being shown here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // nextStartedActivity removes and returns the oldest recorded start, or null when there is
        // none.
        val details = shadowOf(app).nextStartedActivity
        assertEquals(AppDetailsActivity::class.java.name, details.component!!.className)
        assertTrue(details.getStringExtra(AppDetailsActivity.EXTRA_APP_IN_JSON)!!.contains("com.example.quicknotes"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAutoLaunchedAppWithoutALauncherActivityIsNotStartedOnceInstalled() {
        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, link("campaignId=cmp-102")).setup().get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is WebViewBottomSheetDialogFragment } }
        // a campaign that starts its app once installed; the app has no launcher activity
        val campaign = campaign("cmp-102").apply { enablePostInstallAutoLaunch = true }
        val offer = DeliversHelper(IgniteConnector.getInstance(app)).convertCampaignToApp(campaign, DeliversDeepLink())!!
        // A second sheet built straight from the auto-launch campaign, shown under its own tag on
        // top of the one the link opened.
        WebViewBottomSheetDialogFragment.newInstance(Gson().toJson(offer), Gson().toJson(campaign), false)
            .show(activity.supportFragmentManager, "auto-launch")
        // Runs the show transaction so the sheet is attached and listening before the broadcast.
        shadowOf(Looper.getMainLooper()).idle()

        // setPackage limits delivery to this app's receivers; package_name names the offer's
        // package as the one finished installing.
        app.sendBroadcast(Intent("com.welsavel.igniteui.controller.PROGRESS_DONE_INSTALLING")
            .setPackage(app.packageName).putExtra("package_name", offer.packageName))
        // Robolectric delivers the broadcast only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aLinkToAnInstalledAppWithoutALauncherActivityClosesWithoutStartingIt() {
        // The package is registered with no activities, so no launch intent can be found for it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.quicknotes" })

        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, link("campaignId=cmp-102")).setup().get()
        // The activity is expected to finish on its own, with no further input.
        idleUntil { activity.isFinishing }

        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun offlineLinkShowsTheNetworkErrorWithARetryThatResolvesOnceOnline() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A null active network makes connectivity checks report no connection before the activity
        // is created.
        connectivity.setActiveNetworkInfo(null)

        val controller = Robolectric.buildActivity(DeepLinkActivity::class.java, link("campaignId=cmp-101")).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val message = controller.get().findViewById<TextView>(R.id.deeplink_dialog_message)
        // !! fails the test if the host has not loaded locale texts.
        val texts = AndroidApplicationInstance.mainRepo.locale.value!!
        assertEquals(texts.resDialogNetworkError, message.text.toString())
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.deeplink_dialog_progress_bar).visibility)
        // Zero requests proves that offline the activity does not try the ad server.
        assertEquals(0, server.received("/adserver/campaigns").size)
        Screens.shoot(controller.get(), "deeplink-network-error")

        // "try again" once the network is back sends the link to the ad server
        host.goOnline()
        // The retry is a ClickableSpan inside the message text; the cast fails if the message is
        // plain text.
        val span = (message.text as android.text.Spanned)
            .getSpans(0, message.text.length, android.text.style.ClickableSpan::class.java)
        // Checked with lastOrNull so a missing span fails as an assertion rather than an exception
        // from last().
        assertNotNull(span.lastOrNull())
        // Calls the span's handler directly, as a tap on its text would.
        span.last().onClick(message)
        idleUntil { server.received("/adserver/campaigns").isNotEmpty() }
    }

    @Test
    fun linkWithoutAnAddressShowsTheErrorInsteadOfCrashing() {
        // a VIEW intent that carries no link at all cannot be parsed
        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        // With no data Uri the link cannot be parsed; the error must be shown without any request.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = AndroidApplicationInstance.mainRepo.locale.value!!
        assertEquals(texts.resDeepLinkDialogSomethingWentWrong,
            activity.findViewById<TextView>(R.id.deeplink_dialog_message).text.toString())
        // A hidden progress bar marks the final error state rather than loading.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.deeplink_dialog_progress_bar).visibility)
        assertEquals(0, server.received("/adserver/campaigns").size)
    }
}
