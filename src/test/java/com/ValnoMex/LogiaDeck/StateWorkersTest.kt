/*
 * Runs the state workers against the host's server and checks what they store or return.
 * AppListStateWorker stores the apps from GetApps and returns null. When the installed version
 * code is lowered, IgniteVersionCheckStateWorker returns an IgniteOutdatedException and logs event
 * 640. IgniteVersionCheckAndDownloadStateWorker also downloads the update APK over the carrier APN
 * and checks its hash. That worker blocks until its download ends, so it runs on its own thread
 * while idleUntil drives the loopers. The last test holds back the download manager's handler so
 * that an unrelated completion is delivered first.
 */
package com.ValnoMex.LogiaDeck

import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.ValnoMex.LogiaDeck.stateworker.AppListStateWorker
import com.ValnoMex.LogiaDeck.stateworker.IgniteVersionCheckAndDownloadStateWorker
import com.ValnoMex.LogiaDeck.stateworker.IgniteVersionCheckStateWorker
import com.ValnoMex.LogiaDeck.stateworker.StateWorkerException
import com.welsavel.ignite.jobs.heartbeat.HeartbeatUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import android.content.Intent
import android.os.Looper
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.DownloadManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StateWorkersTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    /** This build is older than the backend's latest (the stand-in's self update). */
    private fun olderBuild() {
        // Lowering the installed versionCode to 1 makes the version the backend reports newer, so
        // the version check takes its outdated path.
        shadowOf(host.app.packageManager).getInternalMutablePackageInfo(host.app.packageName).longVersionCode = 1L
    }

    /**
     * Hex of the SHA-256 digest, two lowercase digits per byte, so two files compare by content.
     */
    private fun sha256(file: File) = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    @Test
    fun appListWorkerStoresTheAppsOfGetApps() {
        val controller = host.controller
        val worker = AppListStateWorker(host.app, null, IgniteCommons.getInstance(), controller.dbHelper, "outOfBox")

        assertNull(worker.startSynchronized())

        // A set of the stored package names, so order and duplicates do not affect the comparison.
        val packages = controller.dbHelper.getAppsToDownload().map { it.APKPackageName }.toSet()
        assertEquals(setOf("com.example.weatherly", "com.example.quicknotes", "com.example.blockpuzzle"), packages)
        assertEquals(3, controller.serverAppList.size)
        // The DeviceState in the GetApps body is the state string the worker was built with.
        assertEquals("outOfBox", server.received("/GetApps").single().let { com.google.gson.JsonParser.parseString(it.body) }
            .asJsonObject.get("DeviceState").asString)
        assertEquals("example-provider", IgniteCommons.getInstance().legacySiteInfo!!.provider)
    }

    @Test
    fun versionCheckReportsTheNewerVersion() {
        olderBuild()
        val controller = host.controller
        val worker = IgniteVersionCheckStateWorker(host.app, null, controller.dbHelper,
            AppDataManager.getNormalAppDataHandler(host.app).registrationApiInterface)

        // A newer version comes back as the returned exception rather than a thrown one; the cast
        // fails the test on any other result.
        val outdated = worker.startSynchronized() as StateWorkerException.IgniteOutdatedException

        assertEquals(640, outdated.code)
        assertEquals("999999", outdated.appData.VersionCode)
        // Besides the exception, the check leaves valid heartbeat info and a stored event with
        // code 640.
        assertTrue(HeartbeatUtils.isValidHeartbeatInfoPresent())
        assertTrue(com.ValnoMex.LogiaDeck.Database.DB.getEvents().any { it.EventCode == 640 })
    }

    @Test
    fun selfUpdateDownloadsTheNewApkAndChecksItsHash() {
        olderBuild()
        host.carrierApn()
        val controller = host.controller
        val result = AtomicReference<Exception?>()
        var done = false
        // run as the prerequisites check runs it: synchronously, on a worker thread
        thread {
            result.set(IgniteVersionCheckAndDownloadStateWorker(host.app, null, controller.dbHelper,
                AppDataManager.getNormalAppDataHandler(host.app), IgniteCommons.getInstance().storage).startSynchronized())
            done = true
        }
        idleUntil { done }

        val outdated = result.get() as StateWorkerException.IgniteOutdatedException
        // A null following exception means nothing failed after the version was reported,
        // including the download and its hash check.
        assertNull(outdated.followingException)
        val apk = outdated.updateFile
        assertNotNull(apk)
        assertEquals(sha256(File("stubs/data/apps/ignite-update.apk")), sha256(apk))
        // A value of -1 shows the stored download queue id was cleared after the download
        // finished.
        assertEquals(-1L, controller.userConfig.selfUpdateDownloadQueueId)
        val download = server.received("/files/ignite-update.apk").last()
        assertTrue(download.header("X-Device-Token")!!.endsWith(";900"))
    }

    @Test
    fun selfUpdateIgnoresAnotherDownloadCompletingMeanwhile() {
        olderBuild()
        host.carrierApn()
        val controller = host.controller
        val worker = IgniteVersionCheckAndDownloadStateWorker(host.app, null, controller.dbHelper,
            AppDataManager.getNormalAppDataHandler(host.app), IgniteCommons.getInstance().storage)
        // the self update's own download reports its end only after another download did
        val ownDownloadMayEnd = CountDownLatch(1)
        // A blocking task posted to the download manager's handler holds back everything queued
        // after it, including the end of the self-update download, until countDown runs or 20
        // seconds pass.
        DownloadManager.getDownloadManager().thinManager.handler.post { ownDownloadMayEnd.await(20, TimeUnit.SECONDS) }
        val result = AtomicReference<Exception?>()
        var done = false
        thread {
            result.set(worker.startSynchronized())
            done = true
        }
        // downloadReceiver becomes non-null once the worker listens for completion broadcasts, so
        // the broadcast below is sure to reach it.
        idleUntil("the self update waiting for its download") { worker.downloadReceiver != null }

        // 4242 is an id this worker never enqueued; the worker must keep waiting for its own
        // download.
        host.app.sendBroadcast(Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 4242L))
        // Idling the main looper delivers that broadcast before the worker's own download is
        // released.
        shadowOf(Looper.getMainLooper()).idle()
        ownDownloadMayEnd.countDown()
        idleUntil { done }

        val outdated = result.get() as StateWorkerException.IgniteOutdatedException
        assertNull(outdated.followingException)
        // Even after the foreign broadcast, the worker returns the full update file with the
        // served hash.
        assertEquals(sha256(File("stubs/data/apps/ignite-update.apk")), sha256(outdated.updateFile))
    }
}
