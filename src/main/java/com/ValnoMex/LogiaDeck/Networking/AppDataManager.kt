/*
 * Holds one process-wide pair of network helpers, a plain one and one that may route over a
 * carrier APN, and hands out either those helpers or AppDataHandler instances built on them.
 * initNetworkHelpers must run first, because it builds both helpers, stores them in the lateinit
 * instance and then initializes the download manager. Every other companion accessor reads
 * instance and fails with an uninitialized-property error before that call. When the APN is not in
 * use, both fields refer to the same helper object.
 */
package com.ValnoMex.LogiaDeck.Networking

import android.content.Context

import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.DownloadManager

import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.logger.Logger

class AppDataManager private constructor(val normalHelper: NetworkHelper, val apnHelper: NetworkHelper) {
    /**
     * Only logs which kind of helper the APN slot holds; the caller's result does not depend on
     * it.
     */
    fun logHelperRequest() = if (apnHelper is VerizonNetworkHelper) {
        Logger.d("$TAG APN Network Helper requested.")
    } else {
        Logger.d("$TAG NORMAL Network Helper requested.")
    }

    fun getNormalNetworkHelper(): NetworkHelper {
        Logger.d("$TAG NORMAL Network Helper requested.")
        return normalHelper
    }

    fun preferApnNetworkHelper(): NetworkHelper {
        logHelperRequest()
        return apnHelper
    }

    companion object {
        var TAG = "[${AppDataManager::class.java.simpleName}]"

        /**
         * Assigned only by initNetworkHelpers, and replaced on each call to it.
         */
        lateinit var instance: AppDataManager

        private fun logDataHandlerRequest() {
            when (instance.apnHelper) {
                is VerizonNetworkHelper -> Logger.d("$TAG APN Data handler requested.")
                else -> Logger.d("$TAG NORMAL Data handler requested.")
            }
        }

        @JvmStatic
        fun getNormalAppDataHandler(context: Context): AppDataHandler {
            Logger.d("$TAG NORMAL Data handler requested.")
            return AppDataHandler(context, instance.normalHelper)
        }

        @JvmStatic
        fun initNetworkHelpers(context: Context, igniteConfig: IgniteConfig, reachabilityManager: ReachabilityManager, userConfig: UserConfig): NetworkHelper {
            val normalHelper = NetworkHelper(context, userConfig)
            val appApnHelper =
                if (igniteConfig.isUsingVerizonApn()) {
                    VerizonNetworkHelper(context, igniteConfig, reachabilityManager, userConfig)
                } else {
                    normalHelper
                }

            // The instance has to be set before the download manager is initialized, since that
            // step picks its manager from the helper chosen here.
            instance = AppDataManager(normalHelper, appApnHelper)
            // The download facade picks the native or thin manager from the helper just chosen.
            DownloadManager.getDownloadManager().initializeManager(context)
            return appApnHelper
        }

        @JvmStatic
        fun preferApnAppDataHandler(context: Context): AppDataHandler {
            logDataHandlerRequest()
            // A new AppDataHandler is built on every call, but each one shares the same stored
            // helper.
            return AppDataHandler(context, instance.apnHelper)
        }
    }
}
