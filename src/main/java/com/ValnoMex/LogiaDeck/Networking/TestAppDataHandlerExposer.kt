/*
 * Lets tests call AppDataHandler.sendDataToServer through a wrapper that passes the arguments and
 * the result through unchanged.
 */
package com.ValnoMex.LogiaDeck.Networking

import androidx.annotation.VisibleForTesting

import java.util.HashMap

@VisibleForTesting
class TestAppDataHandlerExposer(private val appDataHandler: AppDataHandler) {
    fun exposedSendDataToServer(urlString: String?, data: String?, useJWS: Boolean, extraHeaders: HashMap<String, String>?): String? =
            with(appDataHandler) {
                sendDataToServer(urlString, data, useJWS, extraHeaders)
            }
}
