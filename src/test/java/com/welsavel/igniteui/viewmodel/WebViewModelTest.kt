/*
 * One WebViewModel is driven through offline, reconnect, loaded and forced-reload states, then a
 * second one with an empty URL. Both share one ConnectivityNotificationManager whose up and down
 * notifications the test fires by hand. online() sets the active network's capabilities on the
 * shadow ConnectivityManager. Each step idles the main looper before reading the view state, so
 * posted updates have landed.
 */
package com.welsavel.igniteui.viewmodel

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.view.ErrorType
import com.welsavel.igniteui.view.ViewState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The page states a settings tab rests on: offline gives the no-network error until the network
 * returns; a loaded page and an empty URL are final, and only a pull to refresh reloads a page.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewModelTest {

    /**
     * No AppHost rule is used, so nothing serves the URL; only the view states are checked.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Without NET_CAPABILITY_INTERNET the capabilities describe a network with no internet.
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun offlineLoadedAndEmptyPagesFollowTheirRules() {
        val connectivity = ConnectivityNotificationManager(app)
        val page = WebViewModel(MainRepo(), connectivity)
        // Registered before the first load, so the later connectivity-up notice reaches this
        // model.
        page.registerConnectivityEventListener()
        val url = "http://127.0.0.1:1/pages/terms"

        online(false)
        page.tryLoadUrl(url)
        ShadowLooper.idleMainLooper()
        assertEquals(ViewState.Error(ErrorType.NO_NETWORK_CONNECTION), page.getViewState().value)

        online(true)
        // Setting the capabilities sends no callback here, so the manager is notified by hand.
        connectivity.notifyConnectivityUp()
        ShadowLooper.idleMainLooper()
        // On reconnection the no-network error gives way to Loading of the pending URL.
        assertEquals(ViewState.Loading, page.getViewState().value)

        page.urlLoaded()
        ShadowLooper.idleMainLooper()
        connectivity.notifyConnectivityDown()
        page.tryLoadUrl(url)
        ShadowLooper.idleMainLooper()
        // Once loaded the page stays Success: neither going offline nor a plain tryLoadUrl reloads
        // it.
        assertEquals(ViewState.Success, page.getViewState().value)

        // The true argument is the pull to refresh, the only way to send a loaded page back to
        // Loading.
        page.tryLoadUrl(url, true)
        ShadowLooper.idleMainLooper()
        assertEquals(ViewState.Loading, page.getViewState().value)

        val empty = WebViewModel(MainRepo(), connectivity)
        empty.registerConnectivityEventListener()
        empty.tryLoadUrl("")
        ShadowLooper.idleMainLooper()
        connectivity.notifyConnectivityUp()
        ShadowLooper.idleMainLooper()
        // The empty-URL error stays final even after connectivity comes back.
        assertEquals(ViewState.Error(ErrorType.EMPTY_URL_TO_LOAD), empty.getViewState().value)
    }
}
