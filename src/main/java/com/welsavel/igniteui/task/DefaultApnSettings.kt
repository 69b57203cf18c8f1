package com.welsavel.igniteui.task

import android.content.Context
import android.net.ConnectivityManager

import com.ValnoMex.LogiaDeck.Networking.NetworkHelper
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.logger.Logger

import java.net.URL

import javax.net.ssl.HttpsURLConnection

/**
 * A network helper that always uses the device's default network (the default APN), never a
 * carrier APN: the package-transfer request retries with it when the configured network failed.
 */
class DefaultApnSettings(context: Context, userConfig: UserConfig) : NetworkHelper(context, userConfig) {

    override fun attemptConnection(url: URL, currentRequestTag: String?): HttpsURLConnection? {
        val network = context.getSystemService(ConnectivityManager::class.java)?.activeNetwork
        Logger.d("[${DefaultApnSettings::class.java.simpleName}] attemptConnection: ${url.host} on the default network $network")
        return (network?.openConnection(url) ?: url.openConnection()) as HttpsURLConnection?
    }

    override fun useDefaultNetworking(): Boolean = true
}
