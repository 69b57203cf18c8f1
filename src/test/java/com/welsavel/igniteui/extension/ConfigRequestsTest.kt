package com.welsavel.igniteui.extension

import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.notification.UiBackgroundTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J18: the locale and app-list configs the connector asks the backend for reach the main repo the screens read. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-rFR")
class ConfigRequestsTest : UiBackgroundTest() {

    @Test
    fun requestedConfigsReachTheMainRepo() {
        env.configure { isAppListRemoteConfigurable = true }
        env.startUi()
        val connector = IgniteConnector.getInstance(env.app)

        connector.startGetLocaleConfigRequest(null)
        connector.startGetAppListConfigRequest(null)

        val repo = AndroidApplicationInstance.mainRepo
        LegacyEnv.waitFor { repo.appListOptions.value != null }
        assertEquals("Applications recommandées", repo.locale.value?.resAppTitle)
        assertTrue(repo.appListOptions.value!!.appListWebViewBaseUrl.startsWith(env.server.baseUrl()))
    }
}
