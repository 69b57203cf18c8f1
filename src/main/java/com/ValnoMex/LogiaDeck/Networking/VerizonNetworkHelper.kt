package com.ValnoMex.LogiaDeck.Networking

import android.content.Context

import com.cybemex.apnlib.VZWAPNLib
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.logger.Logger

import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.HttpsURLConnection

/**
 * Network helper that routes the app's traffic over the carrier APN through the vendor APN
 * library. Connections are tracked by request tag so they can be closed when connectivity is lost.
 * Downloads then go through the thin download manager (useDefaultNetworking is false).
 */
class VerizonNetworkHelper(
    context: Context,
    private val igniteConfig: IgniteConfig,
    private val reachabilityManager: ReachabilityManager,
    userConfig: UserConfig
) : NetworkHelper(context, userConfig) {

    private val apnLib: VZWAPNLib = VZWAPNLib.getInstance(context)
    private val defaultNetworkHelper = NetworkHelper(context, userConfig)
    private val openConnections = ConcurrentHashMap<String, HttpsURLConnection>()

    /**
     * Brings the APN up, routes the URL's host over it and opens the connection on the APN's
     * network. Throws when the carrier network cannot be used.
     */
    @Throws(IOException::class)
    override fun attemptConnection(url: URL, currentRequestTag: String?): HttpsURLConnection? {
        if (!reachabilityManager.isConnected()) {
            throw IOException("$TAG no connectivity for ${url.host}")
        }
        val started = apnLib.startUsingNetworkFeature(true)
        if (started < 0 || !apnLib.requestRouteToHost(url.host, true)) {
            throw IOException("$TAG carrier APN route to ${url.host} unavailable (start=$started)")
        }
        val network = apnLib.getNetwork()
        val connection = (network?.openConnection(url) ?: url.openConnection()) as HttpsURLConnection
        if (currentRequestTag != null) {
            openConnections[currentRequestTag] = connection
        }
        Logger.d("$TAG attemptConnection: ${url.host} over the carrier APN")
        return connection
    }

    /**
     * Opens the URL on the default network, bypassing the carrier APN.
     */
    @Throws(IOException::class)
    fun openUrlConnectionWithoutApn(url: URL, tag: String): HttpsURLConnection? =
        defaultNetworkHelper.openUrlConnection(url, tag)

    override fun useDefaultNetworking(): Boolean = false

    override fun requestCloseUrlConnection(currentRequestTag: String?) {
        if (currentRequestTag == null) return
        openConnections.remove(currentRequestTag)?.disconnect()
    }

    override fun requestCloseUrlConnections() {
        for (tag in openConnections.keys) {
            requestCloseUrlConnection(tag)
        }
        apnLib.stopUsingNetworkFeature()
    }

    /**
     * After a SIM/subscription change the APN is released when the config no longer asks for it.
     */
    override fun subscriptionChangedReceiverCheck() {
        if (!igniteConfig.isUsingVerizonApn()) {
            Logger.d("$TAG subscription changed: carrier APN no longer configured, releasing it")
            requestCloseUrlConnections()
        }
    }

    companion object {
        val TAG = "[${VerizonNetworkHelper::class.java.simpleName}]"
    }
}
