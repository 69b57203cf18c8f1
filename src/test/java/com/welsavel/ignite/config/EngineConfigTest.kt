/*
 * Checks how IgniteConfig values are layered and read. Resource values and built-in defaults come
 * first, then the backend JSON stored in UserConfig, then dynamic fields set at runtime. A manager
 * built before any JSON exists serves only the first layer. reloadIgniteConfig reads the stored
 * JSON, notifies registered listeners and returns the new config. The second test checks that
 * individual getters read the keys they name.
 */
package com.welsavel.ignite.config

import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.storage.IgniteSecureStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EngineConfigTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * jwsList is a JSON array encoded as a string inside the config, and this entry applies only
     * to mccmnc 310260.
     */
    private val backendJson = """
        {"configs":[{"version":3,"mccmnc":"310260","config":{
            "baseURL":"https://backend.example/api","wifiOnly":true,"heartBeatIntervalInSeconds":3600,
            "jwsList":"[\"a\",\"b\"]","optInFotaReminderNotificationPinned":true}}]}
    """.trimIndent()

    @Test
    fun resourcesThenBackendJsonThenDynamicOverrides() {
        // UserConfig is backed by secure storage under its own name, config_test.
        val userConfig = UserConfig(IgniteSecureStorage(context, "config_test"))
        // no backend JSON yet: resource values and built-in defaults
        val manager = IgniteConfigManager(context, userConfig)
        assertEquals("Ignite", manager.igniteConfig.appName())
        assertNull(manager.igniteConfig.baseUrl()) // empty resource = not set
        assertEquals(2419200, manager.igniteConfig.heartBeatIntervalInSeconds())

        var changes = 0
        val listener = IgniteConfig.OnIgniteConfigChangedListener { changes++ } // held: callbacks are weak
        manager.igniteConfig.registerCallback(listener)
        userConfig.igniteConfigJsonString = backendJson
        val config = manager.reloadIgniteConfig(context, userConfig)
        // One reload fires the listener once.
        assertEquals(1, changes)
        manager.igniteConfig.removeCallback(listener)
        assertEquals("https://backend.example/api", config.baseUrl())
        assertTrue(config.wifiOnly())
        assertEquals(3600, config.heartBeatIntervalInSeconds())
        // getJwsList parses that encoded string into a list.
        assertEquals(listOf("a", "b"), config.getJwsList())
        assertEquals("Ignite", config.appName()) // not in the JSON: kept from the resources

        // Dynamic fields override only what they set, so the heartbeat keeps its JSON value.
        config.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply {
            wifiOnly = false
            baseUrl = "https://override.example"
        })
        assertFalse(config.wifiOnly())
        assertEquals("https://override.example", config.baseUrl())
        assertEquals(3600, config.heartBeatIntervalInSeconds())
    }

    @Test
    fun gettersReadTheirOwnKeysAndDefaultsFit() {
        // extractConfigJsonData fills a fresh IgniteConfigJsonData from the entry whose mccmnc
        // matches, and returns null when no entry matches.
        val config = IgniteConfig(IgniteConfigUtils.extractConfigJsonData(IgniteConfigJsonData(), backendJson, "310260"))
        // the pinned flag is its own setting, not the reminder flag
        assertTrue(config.optInFotaReminderNotificationPinned())
        assertFalse(config.optInFotaReminderNotification())
        // 30 days in milliseconds, without overflow
        assertEquals(30L * 24 * 60 * 60 * 1000, config.fcmTokenRefreshTimer())
        // an entry for another mccmnc is not taken
        assertNull(IgniteConfigUtils.extractConfigJsonData(IgniteConfigJsonData(), backendJson, "208010"))
    }
}
