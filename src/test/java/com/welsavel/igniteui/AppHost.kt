package com.welsavel.igniteui

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.collection.ArraySet
import androidx.core.app.JobIntentService
import androidx.startup.AppInitializer
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.DownloadManager
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.ValnoMex.LogiaDeck.Networking.NetworkHelper
import com.cybemex.apnlib.VZWAPNLib
import com.fenmelio.appconsent.core.di.CoreInjector
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.controller.IgniteConstraintBehaviorManagerImpl
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.util.AfterWizardHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.knox.KnoxEnterpriseManager
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.view.util.AppListHelper
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection

/**
 * The host's part of a process start that Robolectric leaves out, for every test of the app
 * (`@get:Rule val host = AppHost()`). Before a test: the stand-in server for every remote server,
 * the app's settings pointed at it (the engine configuration as stored, the consent library's
 * server; the ad server's host named in the app's resources is routed to it), the device (trusting
 * the stand-in's certificate, Wi-Fi that reaches the internet, a carrier SIM, notifications allowed, room where the engine keeps its
 * downloads) and
 * the content providers the manifest declares, created as Android creates them when the process
 * starts (androidx.startup's runs the app's initializers: logging, engine, UI). After it: the
 * stand-in stops and the process-wide state is forgotten as the end of the process would, so the
 * tests share one JVM.
 */
class AppHost @JvmOverloads constructor(
    /** The carrier (MCC and MNC) of the device's SIM; null: the device has none. */
    private val simOperator: String? = "310260",
    /** What the device has granted the app besides posting notifications. */
    private val granted: List<String> = emptyList(),
) : ExternalResource() {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var server: StubServer
        private set
    val controller: IgniteController get() = Ignite.getDefaultController()

    override fun before() {
        forget() // the engine the application's onCreate found left by an earlier test of this JVM
        server = StubServer.start()
        server.routeHostsHere(Uri.parse(app.getString(R.string.packageTransferAdsUrl)).host)
        UserConfig(app).setIgniteConfigJsonString(server.igniteConfigJson())
        CoreInjector.apiUrl = server.httpBaseUrl() + "/appconsent"
        // the device trusts the stand-in's certificate as it would a real server's
        System.setProperty("javax.net.ssl.trustStore", File("stubs/data/stub-keystore.p12").absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass")
        goOnline()
        simOperator?.let { shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator(it) }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, *granted.toTypedArray())
        installProviders()
        ShadowStatFs.registerStats(IgniteConnector.getInstance(app).storageDirectory, 1_000_000, 500_000, 500_000)
        // the class's process-wide download facade, as the process's first use of it makes it
        ApplicationManagerImpl.mDownloadMgr = DownloadManager.getDownloadManager()
    }

    override fun after() {
        server.stop()
        forget()
    }

    @Suppress("UNCHECKED_CAST")
    private fun installProviders() {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** The device is on a Wi-Fi network that reaches the internet (Robolectric's is 2G without internet). */
    @Suppress("DEPRECATION")
    fun goOnline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    /** The engine config's fields as the backend sends them; the config's listeners hear of it. */
    fun configure(fields: DynamicIgniteConfigFieldsEntity.() -> Unit) {
        controller.igniteConfig.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply(fields))
        controller.igniteConfigManager.reloadIgniteConfig(app, controller.userConfig)
    }

    /** A device whose carrier APN is up: the network helpers are chosen again, downloads take the thin manager. */
    fun carrierApn() {
        configure { vzwAPNCheck = true }
        VZWAPNLib.getInstance(app).routeEnabled = true
        DownloadManager.instance = null
        DownloadManager.managerType = DownloadManager.THIN_DOWNLOAD_MANAGER
        AppDataManager.initNetworkHelpers(app, controller.igniteConfig, ReachabilityManager.getInstance(app), controller.userConfig)
        ApplicationManagerImpl.mDownloadMgr = DownloadManager.getDownloadManager()
    }

    /**
     * Android's installer session: commit installs the written APK (its own package name and
     * versionCode), answers the status receiver with the result's extras and broadcasts
     * PACKAGE_ADDED. Robolectric's sends no extras (read as a failure) and keeps no bytes.
     * A test or the start turns it on with `@Config(shadows = [AppHost.InstallSession::class])`.
     */
    @Implements(PackageInstaller.Session::class)
    class InstallSession : ShadowPackageInstaller.ShadowSession() {
        private val apk = ByteArrayOutputStream()

        @Implementation
        override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream = apk

        @Implementation
        override fun commit(statusReceiver: IntentSender) {
            val app = RuntimeEnvironment.getApplication()
            val result = Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, ReflectionHelpers.getField<Int>(this, "sessionId"))
            val info = try {
                val file = File.createTempFile("session", ".apk")
                file.outputStream().use { apk.writeTo(it) }
                app.packageManager.getPackageArchiveInfo(file.path, 0).also { file.delete() }
            } catch (e: IOException) {
                result.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, e.toString())
                null
            }
            if (info == null) {
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
            } else {
                val replacing = runCatching { app.packageManager.getPackageInfo(info.packageName, 0) }.isSuccess
                shadowOf(app.packageManager).installPackage(info)
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                    .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName)
                    .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED")
                app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", info.packageName, null))
                    .putExtra(Intent.EXTRA_REPLACING, replacing))
            }
            statusReceiver.sendIntent(app, 0, result, null, null)
        }
    }

    /** A network's own connections: a device opens them on that network; here on the JVM's (`@Config(shadows = [AppHost.DefaultNetwork::class])`). */
    @Implements(Network::class)
    class DefaultNetwork : ShadowNetwork() {
        @Implementation
        protected fun openConnection(url: URL): URLConnection = url.openConnection()
    }

    /** Forgets the process-wide state of the app, as the end of the process would. */
    private fun forget() {
        UIController.setInstance(null)
        AppListHelper.instance = null
        ConnectivityNotificationManager.instance = null
        ReflectionHelpers.setStaticField(IgniteConnector.InstanceHolder::class.java, "instance", null)
        ReflectionHelpers.setStaticField(IntegrationController.InstanceHolder::class.java, "instance", null)
        IgniteConstraintBehaviorManagerImpl.initBehaviors(null)
        ReflectionHelpers.setStaticField(IgniteLauncherLoadingActivity::class.java, "afterWizardLaunched", false)
        AfterWizardHelper.afterWizardActive = false
        AfterWizardHelper.afterWizardPending = false
        ReflectionHelpers.setStaticField(KnoxEnterpriseManager::class.java, "instance", null)
        DownloadManager.instance?.let { if (DownloadManager.managerType == DownloadManager.THIN_DOWNLOAD_MANAGER) it.shutdown(app) }
        DownloadManager.instance = null
        DownloadManager.managerType = DownloadManager.THIN_DOWNLOAD_MANAGER
        VZWAPNLib.instance = null
        NetworkHelper.sslPins = ArraySet()
        // JobIntentService keeps its enqueuers (bound to the first context's job scheduler) per class
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()
        // androidx.startup keeps the initializers it ran, with the first context
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        CoreInjector.apiUrl = null
        Logger.clearLoggers()
        Ignite.release()
    }
}

/** Runs the main looper until [condition] holds (work of other threads posts to it); fails after [timeoutMs]. */
fun idleUntil(what: String = "the condition", timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Waits (running the main looper meanwhile) until the stand-in got a UEvent that matches. */
fun awaitUEvent(server: StubServer, match: (JsonObject) -> Boolean): JsonObject {
    var found: JsonObject? = null
    idleUntil("a matching UEvent in ${server.uevents()}") {
        found = server.uevents().map { JsonParser.parseString(it).asJsonObject }.firstOrNull(match)
        found != null
    }
    return found!!
}

fun awaitUEvent(server: StubServer, eventName: String): JsonObject = awaitUEvent(server) { it.get("eventName")?.asString == eventName }
