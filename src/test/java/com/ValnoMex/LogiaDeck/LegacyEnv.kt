package com.ValnoMex.LogiaDeck

import android.app.Application
import android.os.Looper
import androidx.collection.ArraySet
import androidx.core.app.JobIntentService
import com.ValnoMex.LogiaDeck.Database.DB
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.DownloadManager
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.ValnoMex.LogiaDeck.Networking.NetworkHelper
import com.cybemex.apnlib.VZWAPNLib
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The engine started as the app starts it (Ignite.init), with the backend base URL pointing at the
 * stand-in; stop() forgets the process-wide state as the end of the process would.
 */
object LegacyEnv {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start(server: StubServer, carrierApn: Boolean = false): IgniteController {
        val controller = Ignite.init(app)
        controller.igniteConfig.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply {
            baseUrl = server.baseUrl()
            if (carrierApn) vzwAPNCheck = true
        })
        if (carrierApn) {
            // a device whose carrier APN is up: the helpers are chosen again, downloads take the thin manager
            VZWAPNLib.getInstance(app).routeEnabled = true
            DownloadManager.instance = null
            DownloadManager.managerType = DownloadManager.THIN_DOWNLOAD_MANAGER
            AppDataManager.initNetworkHelpers(app, controller.igniteConfig, ReachabilityManager.getInstance(app), controller.userConfig)
        }
        // the process-wide facade of this run (stop() forgot the one of an earlier test)
        ApplicationManagerImpl.mDownloadMgr = DownloadManager.getDownloadManager()
        return controller
    }

    fun stop() {
        DownloadManager.instance?.let { if (DownloadManager.managerType == DownloadManager.THIN_DOWNLOAD_MANAGER) it.shutdown(app) }
        DownloadManager.instance = null
        DownloadManager.managerType = DownloadManager.THIN_DOWNLOAD_MANAGER
        VZWAPNLib.instance = null
        NetworkHelper.sslPins = ArraySet()
        // JobIntentService keeps its enqueuers (bound to the first context's job scheduler) per class
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Ignite.release()
        IgniteCommons.release()
        DB.release()
    }

    /** Runs the main looper until the condition holds (work of other threads posts to it). */
    fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
