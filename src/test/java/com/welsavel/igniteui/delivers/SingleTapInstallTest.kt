/*
 * The install starts directly through startTrueSti, using an offer converted from the campaign the
 * stub server returns. Nothing is awaited except the notifications: the test polls until the
 * check-icon notification titled with the companion app appears. It then asks the package manager
 * for that package.
 */
package com.welsavel.igniteui.delivers

import android.app.Notification
import android.app.NotificationManager
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.R
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A single-tap install of a deep link's offer (a link without trigger source) installs the app,
 * then downloads and installs the campaign's companion app, each announced as installed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppHost.InstallSession::class, AppHost.DefaultNetwork::class])
class SingleTapInstallTest {

    @get:Rule
    val host = AppHost()

    @Test
    fun singleTapInstallDownloadsItsCompanionApp() {
        val context = host.app
        val connector = IgniteConnector.getInstance(context)
        val helper = DeliversHelper(connector)
        // No triggerSource is set on this link.
        val deepLink = DeliversDeepLink().apply { campaignId = "cmp-101"; sessionId = "s-1" }
        val campaign = campaign("cmp-101")

        // !! fails the test if the campaign yields no offer.
        helper.startTrueSti(helper.convertCampaignToApp(campaign, deepLink)!!, deepLink, campaign)

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        idleUntil("the companion app installed", 60_000) {
            notifications.allNotifications.any {
                // Matching both the check icon and the companion's title keeps the first app's own
                // installed notification from ending the wait.
                it.smallIcon.resId == R.drawable.ic_stat_check && it.extras.getString(Notification.EXTRA_TITLE) == "Quick Notes"
            }
        }
        // getPackageInfo throws if the package is absent, so this line is the final check that the
        // companion app was installed.
        context.packageManager.getPackageInfo("com.example.quicknotes", 0)
    }
}
