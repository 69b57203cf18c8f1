/*
 * Each test builds an AppData with attributionTask and posts it on a referral task queue. For
 * clicks, clickThrough then answers in the WebView's place, so it must follow the post because it
 * waits for the WebView to be given a URL. Results are read from the server's uevents through
 * awaitUEvent, matched on event name and package, and also from the AttributionManager, secure
 * storage and the server's request log. The tests pair the single-click manager with
 * igniteSingleClickReferralTasks and the retry manager with igniteFirstClickReferralRetryTasks.
 */
package com.welsavel.ignite.attribution

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.google.gson.JsonParser
import com.welsavel.ignite.attribution.exceptions.AttributionException
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.task.TaskManager
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.awaitUEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * First-click, clickless and reclick attribution of a delivered app, run by the task manager
 * against the stand-in's tracking and attribution endpoints. Robolectric's WebView loads nothing,
 * so the test does the browser's part: it fetches each URL the WebView was given and tells the
 * attribution client where the redirects lead.
 */
@RunWith(RobolectricTestRunner::class)
class FirstAttributionStandInTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private val controller get() = host.controller


    /**
     * Exceptions go nowhere here, so failures are checked only through the uevents the server
     * receives.
     */
    private val noEmitter = object : FirstAttributionTaskWorker.AttributionEventEmitter {
        override fun emitAttributionException(attributionException: AttributionException, metadata: Map<String, Any>?) {}
    }

    @Test
    fun singleClickStoresTheReferrerAndReclicksAfterTheDelay() {
        val task = attributionTask(app(101, "com.example.weatherly", "session-9"),
            server.httpBaseUrl() + "/track/adjust/101?campaignId=cmp-101&siteId=site-1")
        // With a delay of 1, the scheduled reclick comes due within the test, so the second
        // clickThrough below finds its WebView load.
        task.attributes.putLong("keyReclickWithDelay", 1L)
        val manager = AttributionManager.getSingleClickInstance(controller.context, noEmitter)

        TaskManager.getInstance("igniteSingleClickReferralTasks").post(task)
        clickThrough(manager)

        // The expected referrer carries the tracking URL's campaignId and the app's SessionId as
        // click_id.
        val referrer = "utm_source=adjust&utm_campaign=cmp-101&click_id=session-9"
        val completed = awaitUEvent("ReferralCompletedValidReferral", "com.example.weatherly")
        val metadata = completed.getAsJsonObject("metadata")
        assertEquals(referrer, metadata.get("referrer").asString)
        // Three URLs were started along the redirect chain of this single click.
        assertEquals(3, metadata.getAsJsonArray("AttributionUrlsStarted").size())
        assertEquals("site-1", metadata.get("siteId").asString)
        assertEquals(referrer, manager.getAppReferrer("com.example.weatherly"))

        // The reclick the first click scheduled runs as its own task and reports as a reclick.
        clickThrough(manager)
        awaitUEvent("AttributionRedirectUrlReclick", "com.example.weatherly")
        awaitUEvent("AttributionReclick", "com.example.weatherly")
    }

    @Test
    fun unknownTrackingLinkIsReportedAndNotRetried() {
        // The server has no tracking link 999, so the fetch answers with 400 or more and
        // clickThrough reports an HTTP error.
        val task = attributionTask(app(103, "com.example.blockpuzzle", "session-4"), server.httpBaseUrl() + "/track/singular/999")
        val manager = AttributionManager.getSingleClickInstance(controller.context, noEmitter)
        val queue = TaskManager.getInstance("igniteSingleClickReferralTasks")

        queue.post(task)
        clickThrough(manager)

        val failure = awaitUEvent("AttributionException", "com.example.blockpuzzle")
        assertEquals(AttributionWebViewClient.EVENT_CODE_HTTP_CLIENT_ERROR, failure.getAsJsonObject("metadata").get("attributionExceptionCode").asInt)
        // The task leaves the queue instead of being kept for a retry.
        idleUntil("the task to end") { !queue.contains(task.id) }
        // The Elvis operator accepts either no referrer or an empty one.
        assertEquals("", manager.getAppReferrer("com.example.blockpuzzle") ?: "")
    }

    @Test
    fun clicklessAttributionIsStoredForThePartner() {
        // Clickless runs without clickThrough: the request log checked below shows the worker
        // calling the server endpoint itself, with no WebView step.
        val task = attributionTask(app(102, "com.example.quicknotes", "session-3"), server.baseUrl() + "/attribution/clickless")
        task.putBoolean("keyIsClickless", true)

        TaskManager.getInstance("igniteSingleClickReferralTasks").post(task)

        val sent = awaitUEvent("AttributionCompletedWithContentProvider", "com.example.quicknotes")
        val stored = IgniteSecureStorage(controller.context, AttributionManager.ADJUST_STORAGE).getString("com.example.quicknotes", "")
        val message = JsonParser.parseString(stored).asJsonObject.getAsJsonObject("message")
        assertEquals("control.kochava.com", message.get("domain").asString)
        assertEquals("session-3", message.getAsJsonObject("params").get("click_id").asString)
        // The uevent reports exactly the string that was stored.
        assertEquals(stored, sent.getAsJsonObject("metadata").get("contentProvideValue").asString)
        val request = server.received("/attribution/clickless")[0].query
        // The query string is the failure message, so a mismatch shows what was actually sent.
        assertTrue(request, request.contains("packageName=com.example.quicknotes") && request.contains("appId=102"))
    }

    @Test
    fun appsFlyerPreloadClickIsSentWithoutLookbackFailsWithThePlaceholderTokenAndReclicksOnce() {
        // Routes the partner's engagement host to this server, so its download calls are logged
        // here.
        server.routeHostsHere("engagements.appsflyer.com")
        val task = attributionTask(app(104, "com.example.dailynews", "session-5"),
            server.httpBaseUrl() + "/track/appsflyer/104?campaignId=cmp-104&pid=welsavel_int" +
                "&af_engagement_type=preload&af_lookback_window=7d&androidContentUri=true&mmpPartner=AppsFlyer")
        // A large delay keeps the reclick from coming due; it is dismissed at the end instead.
        task.attributes.putLong("keyReclickWithDelay", 3_600_000L)
        val manager = AttributionManager.getRetryInstance(controller.context, noEmitter)
        val queue = TaskManager.getInstance("igniteFirstClickReferralRetryTasks")

        queue.post(task)
        clickThrough(manager)

        val down = awaitUEvent("AppsflyerAttributionServiceDown", "com.example.dailynews")
        // The server answers the placeholder token with 401.
        assertEquals(401, down.getAsJsonObject("metadata").get("appsflyerResponseCode").asInt)
        val calls = server.received("/v1.0/s2s/download/app/android/com.example.dailynews")
        // Every allowed attempt is used: the call count equals the attempt limit constant.
        assertEquals(FirstAttributionTaskWorker.MAX_ATTEMPTS_FOR_APPSFLYER_ENDPOINT_CALL, calls.size)
        // The authorization header carries the request-id constant.
        assertEquals(FirstAttributionTaskWorker.ATTRIBUTION_DIGITAL_TURBINE_REQUEST_ID, calls[0].header("authorization"))
        val payload = JsonParser.parseString(calls[0].body).asJsonObject
        assertEquals("preload", payload.get("af_engagement_type").asString)
        // The af_lookback_window parameter of the tracking URL is left out of the payload.
        assertFalse(payload.has("af_lookback_window"))
        // Nothing is stored as direct attribution after the failed calls.
        assertEquals("", manager.getDirectAppAttributionForAppsflyer("com.example.dailynews", "AppsFlyer"))
        // One impression reclick for the whole series of calls, not one per call.
        val reclicks = queue.tasks.filter { it.getBoolean(FirstAttributionTaskWorker.ATTRIBUTION_SHOULD_RECLICK_REPORT, false) }
        // Dismissed before the count check so the queued reclicks are removed even when that check
        // fails.
        reclicks.forEach { queue.dismiss(it.id) }
        assertEquals(1, reclicks.size)
    }

    private fun awaitUEvent(eventName: String, packageName: String) = awaitUEvent(server) {
        // The safe calls let events without these fields fail the match instead of throwing.
        it.get("eventName")?.asString == eventName && it.get("packageName")?.asString == packageName
    }

    private fun app(id: Int, packageName: String, sessionId: String) = ServerResponse.AppData().apply {
        ApplicationId = id
        APKPackageName = packageName
        SessionId = sessionId
        InstallAction = 37
        // The site id is read back from the completion metadata in the first test.
        siteId = "site-1"
    }

    private fun attributionTask(app: ServerResponse.AppData, trackingUrl: String): AttributionTaskInfo {
        // Mutates the passed AppData. The task id comes from the single-click queue's counter,
        // whichever queue the task is later posted on.
        app.TrackingUrl = trackingUrl
        return AttributionTaskInfo(TaskManager.getInstance("igniteSingleClickReferralTasks").uniqueId, app)
    }

    /**
     * The browser's part of one click: follows the redirects from the URL the WebView was told to
     * load, as the WebView would, telling the client of each step.
     */
    @Suppress("DEPRECATION")
    private fun clickThrough(manager: AttributionManager) {
        // Polls until the manager has a WebView and the client has told it to load a URL.
        idleUntil("the attribution WebView") { manager.webView?.let { shadowOf(it).lastLoadedUrl } != null }
        val view = manager.webView!!
        val client = shadowOf(view).webViewClient
        var url = shadowOf(view).lastLoadedUrl
        // Opens the first page as a WebView would, before any fetch.
        client.onPageStarted(view, url, null)
        while (true) {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Redirects are fetched one by one so that each hop reaches the client.
            connection.instanceFollowRedirects = false
            val status = connection.responseCode
            val next = connection.getHeaderField("Location")
            connection.disconnect()
            // A status of 400 or more, such as the unknown link's, becomes a main-frame HTTP error
            // and ends the click.
            if (status >= 400) {
                client.onReceivedHttpError(view, MainFrameRequest(url), WebResourceResponse("application/json", "utf-8", status, "error", emptyMap(), null))
                return
            }
            // Any non-redirect status such as 200, or a redirect without a Location header, ends
            // the click with onPageFinished. A 302 with a Location header continues the loop.
            if (status !in 300..399 || next == null) {
                client.onPageFinished(view, url)
                return
            }
            // When the client takes the redirect itself by returning true, the click stops there.
            // Otherwise the next page is started and fetched.
            if (client.shouldOverrideUrlLoading(view, next)) return
            url = next
            client.onPageStarted(view, url, null)
        }
    }

    /**
     * Describes the failed URL as a plain main-frame GET with no gesture and no redirect, which is
     * all the error callback is given.
     */
    private class MainFrameRequest(private val url: String) : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
