package com.welsavel.ignite.dl.remote

import android.content.Context
import com.ValnoMex.LogiaDeck.Networking.IgniteTrustManagerRetriever
import com.welsavel.ignite.common.extensions.logError
import com.welsavel.ignite.dl.di.ConfigModule
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the backend. Their base URL is the config's baseUrl() as it is
 * when each request is made: requests are addressed to a placeholder host, which an interceptor
 * replaces with the configured base (scheme, host, port and path prefix). Absolute URLs (APK
 * downloads) are left as they are. TLS trusts what the app's own trust hook trusts.
 */
class IgniteApiRetrofitServiceFactory @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                chain.proceed(request.newBuilder().url(rebase(request.url())).build())
            })
            .apply { trustManager()?.let { sslSocketFactory(sslContext(it).socketFactory, it) } }
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    private fun rebase(url: HttpUrl): HttpUrl {
        if (url.host() != PLACEHOLDER_HOST) return url
        val baseUrl = EntryPointAccessors.fromApplication(context, ConfigModule.ConfigInterface::class.java)
            .getIgniteConfig().baseUrl()
        val base = baseUrl?.let { HttpUrl.parse(if (it.endsWith("/")) it else "$it/") }
            ?: throw IllegalStateException("no valid baseUrl configured: $baseUrl")
        val builder = base.newBuilder()
        url.pathSegments().forEach { builder.addPathSegment(it) }
        builder.encodedQuery(url.encodedQuery())
        return builder.build()
    }

    private fun trustManager(): X509TrustManager? = try {
        IgniteTrustManagerRetriever().getTrustManagers(context).filterIsInstance<X509TrustManager>().firstOrNull()
    } catch (exception: Exception) {
        logError("no trust manager", exception)
        null
    }

    private fun sslContext(trustManager: X509TrustManager): SSLContext =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }

    private companion object {
        const val PLACEHOLDER_HOST = "ignite-base-url.invalid"
        const val PLACEHOLDER_BASE_URL = "https://$PLACEHOLDER_HOST/"
        const val TIMEOUT_SECONDS = 30L
    }
}
