/*
 * Opens HTTPS connections that carry the app's socket factory and hostname verifier, rewriting
 * http URLs to https, and can check the server's chain against a set of SHA-256 public-key pins.
 * The pin set lives in the companion, so every instance shares it. When UserConfig holds no pins,
 * construction seeds the set from a bundled raw list with one pin per line and saves it; otherwise
 * it loads the set from UserConfig. A caller gets a configured connection from openUrlConnection,
 * then pinConnection connects and verifies the pins, storing the matched certificate's expiry for
 * willPinsExpireSoon to read.
 */
package com.ValnoMex.LogiaDeck.Networking

import android.annotation.TargetApi
import android.content.Context
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Base64

import androidx.collection.ArraySet

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.ValnoMex.LogiaDeck.R
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.deviceinfo.SubscriptionManagerUtil
import com.welsavel.ignite.logger.Logger

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.Date
import java.util.Scanner

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

open class NetworkHelper(var context: Context, private val userConfig: UserConfig) {
    private val trustManagerRetriever = IgniteTrustManagerRetriever()

    init {
        if (!userConfig.isSSLPinsInfoExist()) {
            context.resources.openRawResource(R.raw.pinlist).use {
                val s = Scanner(it).useDelimiter("\n")
                while (s.hasNext()) {
                    (sslPins as ArraySet<String?>).add(s.next())
                }
            }
            userConfig.setSSLPins(sslPins)
        } else {
            sslPins = userConfig.getSSLPins()
        }
    }

    private fun savePinExpiration(pinString: String, pinExpiration: Date) {
        // The storage key is the pin string itself and the value is the expiry in epoch
        // milliseconds, which willPinsExpireSoon later reads back by the same key.
        IgniteCommons.getInstance().storage.set(pinString, pinExpiration.time)
    }

    @Throws(IOException::class)
    open fun attemptConnection(url: URL, currentRequestTag: String?): HttpsURLConnection? {
        Logger.d("[NetworkHelper - openUrlConnection] we are using default network")

        // In SDK mode, caching is turned off on the connection and also requested off with a
        // no-cache header.
        return if (isSdkMode()) {
            Logger.d("$TAG attemptConnection: Disabling response cache")

            (url.openConnection() as URLConnection).apply {
                useCaches = false
                addRequestProperty("Cache-Control", "no-cache")
            } as HttpsURLConnection
        } else {
            Logger.d("$TAG attemptConnection: NOT disabling response cache")

            url.openConnection() as HttpsURLConnection?
        }
    }

    private fun isSdkMode() = context.resources.getBoolean(R.bool.SDK_MODE)

    @Throws(SSLException::class)
    private fun getValidatedCertificates(trustManagerExt: X509TrustManagerExtensions, conn: HttpsURLConnection): List<X509Certificate> {
        val certArray = conn.serverCertificates
        // Converts the Certificate array into the X509Certificate array that checkServerTrusted
        // takes. The call returns the chain the platform validated for this host.
        val certificates = Arrays.copyOf(certArray, certArray.size, Array<X509Certificate>::class.java)
        val host = conn.url.host
        return try {
            trustManagerExt.checkServerTrusted(certificates, "RSA", host)
        } catch (ce: CertificateException) {
            // Rewraps a certificate failure as SSLException, so callers only have to handle
            // IOException types.
            throw SSLException(ce)
        }
    }

    @Throws(SSLException::class)
    private fun validatePinning(trustManagerExt: X509TrustManagerExtensions, conn: HttpsURLConnection, validPins: Set<String?>?) {
        var currentPin: String
        val stringBuilder = StringBuilder()
        var expDate: Date
        val trustedChain: List<X509Certificate?>
        try {
            // One digest is reused across certificates, and digest() resets it after each call, so
            // every pin hashes exactly one public key.
            val digest = MessageDigest.getInstance("SHA-256")
            trustedChain = getValidatedCertificates(trustManagerExt, conn)
            for (certificate in trustedChain) {
                val publicKey = certificate?.publicKey?.encoded
                digest.update(publicKey, 0, publicKey!!.size)
                // A pin is the Base64 SHA-256 of the encoded public key. It is compared without
                // the "sha256/" prefix, which only appears in the log text.
                currentPin = Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
                stringBuilder.append("    sha256/").append(currentPin).append(" : ")
                stringBuilder.append(certificate?.subjectDN.toString()).append("\n")
                // The first certificate in the chain whose pin is in the set ends the check
                // successfully, and its notAfter date is stored.
                if (validPins!!.contains(currentPin)) {
                    expDate = certificate?.notAfter!!

                    savePinExpiration(currentPin, expDate)

                    expDate = certificate.notAfter!!

                    Logger.d("$TAG Pinning match found for : $stringBuilder" + "it expires: $expDate")
                    return
                }
                Logger.d("[validatePinning] Pinning not found!\n" + "Peer certificate chain:\n$stringBuilder")
            }
        } catch (e: NoSuchAlgorithmException) {
            throw SSLException(e)
        }
        // Reached when no certificate in the chain matched, including an empty chain. The message
        // lists every pin and subject that was checked.
        throw SSLPeerUnverifiedException("Certificate pinning failure \n" + "Peer certificate chain:\n$stringBuilder")
    }

    @Throws(IOException::class)
    open fun openUrlConnection(url: URL, currentRequestTag: String): HttpsURLConnection? {
        var _url = url

        // Both the URL and the request tag go through the same http-to-https rewrite.
        _url = scrubUrlUtil(_url) as URL
        val updatedRequestTag = scrubUrlUtil(currentRequestTag) as String

        return attemptConnection(_url, updatedRequestTag).run {
            when {
                this != null -> {
                    Logger.d("[NetworkHelper:${System.identityHashCode(this@NetworkHelper)}  - openUrlConnection] adding current request tag $currentRequestTag to container.")
                    // Both the connect and the read timeout are 20,000 ms.
                    connectTimeout = CONNECTION_TIMEOUT_MS
                    readTimeout = CONNECTION_TIMEOUT_MS
                    // attach the SSL socket factory and hostname verifier
                    trustManagerRetriever.SSLSocketFactoryAndHostnameVeriferAttatcher(context, this)
                    this
                }
                else -> {
                    Logger.d("[NetworkHelper - openUrlConnection] Connection returned null.")
                    null
                }
            }
        }
    }

    @TargetApi(24)
    @Throws(IOException::class)
    open fun pinConnection(connection: HttpsURLConnection): HttpsURLConnection? {
        // When pinning is off, the connection is returned unchanged and not yet connected.
        if (context.resources.getBoolean(R.bool.USE_SSL_PINNING)) {
            // Use ssl pinning
            return try {
                val trustManagers = trustManagerRetriever.getTrustManagers(context)
                val trustManager = trustManagers.find { it is X509TrustManager } as X509TrustManager?
                val trustManagerExt = X509TrustManagerExtensions(trustManager)
                Logger.d("[NetworkHelper - openUrlConnection] we are using default network")
                // connect() runs the handshake so that the server certificates exist. A pin
                // mismatch throws SSLPeerUnverifiedException out of this method, and only
                // key-store or algorithm errors turn into a null result.
                connection.connect()
                validatePinning(trustManagerExt, connection, sslPins)
                connection
            } catch (ke: KeyStoreException) {
                Logger.e("$TAG init: Unable to initialize Trust Factory for Pinning.  Inability to secure a pinned request results in a null connection.")
                null
            } catch (nsae: NoSuchAlgorithmException) {
                Logger.e("$TAG init: Unable to initialize Trust Factory for Pinning.  Inability to secure a pinned request results in a null connection.")
                null
            }
        }

        // Otherwise not using ssl pinning
        return connection
    }

    @Throws(MalformedURLException::class)
    fun scrubUrlUtil(url: Any): Any {
        val requestedUrl = url
        var scrubbedUrl: Any = if (url is URL) {
            URL(requestedUrl.toString().replace("http://", "https://"))
        } else {
            requestedUrl.toString().replace("http://", "https://")
        }

        if (requestedUrl.toString() != scrubbedUrl.toString()) {
            Logger.d("$TAG openUrlConnection: $requestedUrl was scrubbed to " + scrubbedUrl)
        }
        return scrubbedUrl
    }

    @Throws(PinListEmptyException::class)
    fun setSslPinsHashSet(pinFile: Set<String>?) {
        // A null or empty set throws and leaves the current shared pins in place.
        if (pinFile == null || pinFile.isEmpty()) {
            throw PinListEmptyException()
        }
        // Replaces the set shared by all instances and persists it, so later constructions load it
        // from UserConfig.
        sslPins = ArraySet<String?>(pinFile)

        userConfig.setSSLPins(pinFile)
    }

    fun willPinsExpireSoon(): Boolean {
        for (pinString in sslPins!!) {
            val sharedPref = IgniteCommons.getInstance().storage
            val time: Long = sharedPref.getLong(pinString!!, -1)
            val pinExpiration = Date(time)
            // A stored value of -1 means no expiration was recorded for this pin, so it is skipped

            if(pinExpiration.time >= 0) {
                // 32 × 24 × 60 × 60 × 1000 = 2,764,800,000 ms, which exceeds the Int maximum of
                // 2,147,483,647, so the arithmetic starts from a Long.
                val thirtyTwoDaysInMillis = 32L * 24 * 60 * 60 * 1000

                // Returns true as soon as any recorded pin expires within 32 days of now, and an
                // already expired pin counts too.
                if (pinExpiration.before(Date(System.currentTimeMillis() + thirtyTwoDaysInMillis))) {
                    return true
                }
                Logger.d("$TAG willPinsExpireSoon: Checking pin: $pinString will expire on $pinExpiration")
            }
        }
        return false
    }

    // No-op defaults that subclasses may override
    open fun useDefaultNetworking(): Boolean { return true }

    open fun requestCloseUrlConnection(currentRequestTag: String?) {}

    open fun requestCloseUrlConnections() {}

    open fun subscriptionChangedReceiverCheck() {}

    companion object {
        val TAG = "[${NetworkHelper::class.java.simpleName}]"

        const val KEY_FORCE_DEFAULT_APN = "forceDefaultApn"

        /**
         * Shared by every NetworkHelper, and read by pinConnection and willPinsExpireSoon.
         */
        var sslPins: Set<String?>? = ArraySet<String?>()

        const val DEFAULT_MAX_CONNECTION_ATTEMPTS = 3
        /**
         * 20 × 1000 = 20,000 ms.
         */
        private const val CONNECTION_TIMEOUT_MS = 20.times(1000)

        fun getSubId(context: Context): Int? {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // On API 30 and above the id comes from the TelephonyManager, and below that from
            // SubscriptionManagerUtil's default data subscription.
            if (Build.VERSION.SDK_INT >= 30)  return telephonyManager.subscriptionId


            return SubscriptionManagerUtil(context).run {
                getDefaultDataSubscriptionId(telephonyManager)
            }
        }
    }
}
