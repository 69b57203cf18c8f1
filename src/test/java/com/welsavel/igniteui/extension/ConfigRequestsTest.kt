/*
 * The test runs under the fr-rFR qualifier, so the expected title is the French text. It enables
 * remote app-list configuration through the host, sends both config requests and polls the main
 * repo until the app-list options arrive.
 */
package com.welsavel.igniteui.extension

import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The locale and app-list configs the connector asks the backend for reach the main repo the screens read. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-rFR")
class ConfigRequestsTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun requestedConfigsReachTheMainRepo() {
        host.configure { isAppListRemoteConfigurable = true }
        val connector = IgniteConnector.getInstance(host.app)

        connector.startGetLocaleConfigRequest(null)
        connector.startGetAppListConfigRequest(null)

        val repo = AndroidApplicationInstance.mainRepo
        // The wait covers only the app-list options; the locale check assumes that answer has
        // already arrived by then.
        idleUntil { repo.appListOptions.value != null }
        assertEquals("Applications recommandées", repo.locale.value?.resAppTitle)
        // The web view base URL must start with the host server's address, showing the options
        // came from that server.
        assertTrue(repo.appListOptions.value!!.appListWebViewBaseUrl.startsWith(host.server.baseUrl()))
    }
}
