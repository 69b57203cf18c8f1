/*
 * Builds the redirecting web view with a callback that records each outcome in call order, and
 * loads a link cleaned by DeliversHelper.stripStiPathParameters. It then drives the view's
 * WebViewClient by hand with a non-Play URL and a market URL. Finally it checks the recorded
 * outcomes and the activity Robolectric captured instead of launching.
 */
package com.welsavel.igniteui.view

import android.content.Intent
import com.welsavel.igniteui.delivers.DeliversHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A deep link the app can't resolve itself is followed in a hidden web view without its
 * single-tap parameters; the first Play redirect opens Play, any other one is a failure.
 */
@RunWith(RobolectricTestRunner::class)
class PlayStoreRedirectTest {

    @Test
    fun linkIsFollowedWithoutItsStiParametersAndItsPlayRedirectOpensPlay() {
        val app = RuntimeEnvironment.getApplication()
        val results = mutableListOf<String>()
        val view = PlayStoreRedirectingWebView(app, IgniteWebViewSslErrorHandler(), object : PlayStoreRedirectingWebView.OnComplete {
            override fun success() { results += "success" }
            override fun failure() { results += "failure" }
        })

        view.loadUrl(DeliversHelper.stripStiPathParameters(
            "https://ignite.example.com/pages/campaign?campaignId=cmp-101&tsti=true&siteId=site-1&updateApp=true"))
        // tsti and updateApp are removed, while campaignId and siteId keep their order.
        assertEquals("https://ignite.example.com/pages/campaign?campaignId=cmp-101&siteId=site-1", shadowOf(view).lastLoadedUrl)

        val client = shadowOf(view).webViewClient
        // A redirect that is not to Play counts as a failure and is recorded first.
        client.shouldOverrideUrlLoading(view, "https://ignite.example.com/track/other")
        client.shouldOverrideUrlLoading(view, "market://details?id=com.example.weatherly")
        assertEquals(listOf("failure", "success"), results)
        // The shadow keeps the started intent, so Play is not really opened.
        val play = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("market://details?id=com.example.weatherly", play.dataString)
    }
}
