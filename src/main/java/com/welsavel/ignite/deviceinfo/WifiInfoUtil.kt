package com.welsavel.ignite.deviceinfo

import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's IPv4 address: the Wi-Fi one when Wi-Fi is connected, otherwise the first address
 * of an interface that is up and not loopback.
 */
class WifiInfoUtil(private val wifiManager: WifiManager?) {

    fun getIpAddress(): String? {
        @Suppress("DEPRECATION")
        val wifiIp = try {
            wifiManager?.connectionInfo?.ipAddress ?: 0
        } catch (e: SecurityException) {
            0
        }
        if (wifiIp != 0) return formatIpv4(wifiIp)
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address }?.hostAddress
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /** WifiInfo gives the address as a little-endian int: its lowest byte is the first part. */
        @JvmStatic
        fun formatIpv4(address: Int): String =
            "${address and 0xff}.${address shr 8 and 0xff}.${address shr 16 and 0xff}.${address shr 24 and 0xff}"
    }
}
