/*
 * Builds the live IgniteConfig from resource defaults overlaid with the user's config JSON.
 * Construction stores the resource data in a companion field shared by all instances. It then
 * parses the user JSON right away, or in SDK mode on an IO coroutine that swaps the result in
 * later. Reloads and replacements change the base of that same IgniteConfig.
 */
package com.welsavel.ignite.config

import android.content.Context
import com.ValnoMex.LogiaDeck.R
import com.welsavel.ignite.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Loads the Ignite config from the Android resources and the user's config JSON
open class IgniteConfigManager(context: Context, userConfig: UserConfig) {

    companion object {
        /**
         * A manager must be constructed before loadIgniteConfig runs, because this field is read
         * outside that method's try block.
         */
        private lateinit var initialConfigData : IgniteConfigJsonData

        fun loadIgniteConfig(userConfig: UserConfig): IgniteConfigJsonData {
            var loadedIgniteConfigJsonData = initialConfigData

            try {
                // With no mccmnc given, the first configs entry, or the bare object, is merged
                // over the resource data.
                parseConfigJson(userConfig, loadedIgniteConfigJsonData)?.let {
                    loadedIgniteConfigJsonData = it
                }
            } catch (e: Exception) {
                // Any parse or merge failure falls back to the unchanged resource data.
                Logger.d("[IgniteConfigManager] loadIgniteConfigImpl: this failed, return the default AndroidRes IgniteConfig")
            }

            return loadedIgniteConfigJsonData
        }

        private fun parseConfigJson(
            userConfig: UserConfig?,
            backup : IgniteConfigJsonData
        ): IgniteConfigJsonData? {
            var parsedIgniteConfigJsonData : IgniteConfigJsonData? = null
            val jsonString = userConfig?.igniteConfigJsonString
            if (!jsonString.isNullOrEmpty()) {
                parsedIgniteConfigJsonData =
                    IgniteConfigUtils.extractConfigJsonData(backup, jsonString, null)
            }

            return parsedIgniteConfigJsonData
        }
    }

    var igniteConfig : IgniteConfig

    init {
        // Each construction overwrites this, so the newest manager's resources back all later
        // loads.
        initialConfigData = IgniteConfigImplAndroidResources.extractConfigResourceData(context)
        //in SDK mode, start from the resource config and replace its base in the background
        //once the user's config JSON has been loaded
        if (context.resources.getBoolean(R.bool.SDK_MODE)) {
            igniteConfig = IgniteConfig(initialConfigData)
            if (!userConfig.igniteConfigJsonString.isNullOrEmpty()) {
                // Until this replaceBase runs, igniteConfig is built from the resource data alone.
                CoroutineScope(Dispatchers.IO).launch {
                    igniteConfig.replaceBase(loadIgniteConfig(userConfig))
                }
            }
        } else {
            igniteConfig = IgniteConfig(loadIgniteConfig(userConfig))
            Logger.d("[IgniteConfigManager] init igniteConfig after load data : " + igniteConfig)
        }
    }

    fun reloadIgniteConfig(
        context: Context,
        userConfig: UserConfig
    ): IgniteConfig {
        Logger.d("[IgniteConfigManager] reloadIgniteConfig : " + igniteConfig)

        // Replaces the base on the existing object, so the returned reference is the one callers
        // already hold.
        igniteConfig.replaceBase( loadIgniteConfig(userConfig))
        return igniteConfig
    }

    /**
     * Replaces the base of the current config with the given data.
     */
    fun replaceIgniteConfigBase(data: IgniteConfigJsonData): IgniteConfig {
        Logger.d("[IgniteConfigManager] replaceIgniteConfigBase : " + igniteConfig)
        igniteConfig.replaceBase(data)
        return igniteConfig
    }

}
