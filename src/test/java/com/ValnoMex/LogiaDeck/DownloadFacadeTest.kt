/*
 * Exercises the download wrapper on both of its routes. With the default network, enqueue hands
 * the request to the platform DownloadManager, and its Robolectric shadow shows the URI and
 * headers that were sent. After host.carrierApn(), the wrapper's own manager fetches the file from
 * the host's server, broadcasts ACTION_DOWNLOAD_COMPLETE, and reports status, local URI and byte
 * count through the same query columns. Both tests build their request with request(), so they
 * share the URL, MIME type and device token header.
 */
package com.ValnoMex.LogiaDeck

import android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE
import android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
import android.app.DownloadManager.COLUMN_LOCAL_URI
import android.app.DownloadManager.COLUMN_STATUS
import android.app.DownloadManager.EXTRA_DOWNLOAD_ID
import android.app.DownloadManager.STATUS_RUNNING
import android.app.DownloadManager.STATUS_SUCCESSFUL
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.DownloadManager
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.QueryWrapper
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.RequestWrapper
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.Rule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadFacadeTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server

    /**
     * Each call builds a new request; the X-Device-Token header is what both tests later read
     * back, from the platform shadow or from the server's request log.
     */
    private fun request() = RequestWrapper(Uri.parse(server.baseUrl() + "/files/weatherly.apk"))
        .setMimeType("application/vnd.android.package-archive")
        .addRequestHeader("X-Device-Token", "imei;101")

    /**
     * Reads COLUMN_STATUS of the row that the id filter selects, through the wrapper rather than
     * the platform; use closes the cursor once the value is read.
     */
    private fun status(id: Long) = DownloadManager.getDownloadManager().query(QueryWrapper().setFilterById(id)).use {
        it.moveToFirst()
        it.getInt(it.getColumnIndex(COLUMN_STATUS))
    }

    @Test
    fun withTheDefaultNetworkThePlatformManagerGetsTheRequest() {
        val id = ApplicationManagerImpl.mDownloadMgr.enqueue(request(), host.app)

        // getRequest looks the id up among the platform manager's requests, so the id the wrapper
        // returned must be the platform's own.
        val platform = shadowOf(host.app.getSystemService(android.app.DownloadManager::class.java))
        val sent = shadowOf(platform.getRequest(id))
        assertEquals(server.baseUrl() + "/files/weatherly.apk", sent.uri.toString())
        assertEquals("imei;101", sent.requestHeaders.single { it.first == "X-Device-Token" }.second)
        // The status is set on the platform's shadowed request and read back through the wrapper's
        // query, which shows that query reads the platform's rows.
        sent.status = STATUS_RUNNING
        assertEquals(STATUS_RUNNING, status(id))
    }

    @Test
    fun overTheCarrierApnTheThinManagerDownloadsFromTheServer() {
        // With the carrier APN active, the same enqueue call goes to the wrapper's thin manager
        // instead of the platform one.
        host.carrierApn()
        var completed = -1L
        // The receiver is registered before enqueue so the completion cannot be missed; completed
        // starts at -1, which matches no enqueued id until the broadcast arrives.
        host.app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                completed = intent.getLongExtra(EXTRA_DOWNLOAD_ID, 0)
            }
        }, IntentFilter(ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)

        val id = DownloadManager.getDownloadManager().enqueue(request(), host.app)
        // Keeps running the loopers until the completion broadcast for this very id has been
        // received.
        idleUntil { completed == id }

        DownloadManager.getDownloadManager().query(QueryWrapper().setFilterById(id)).use {
            it.moveToFirst()
            assertEquals(STATUS_SUCCESSFUL, it.getInt(it.getColumnIndex(COLUMN_STATUS)))
            val file = File(Uri.parse(it.getString(it.getColumnIndex(COLUMN_LOCAL_URI))).path!!)
            // The saved file must match the served APK byte for byte, and the reported
            // bytes-so-far must equal its length.
            assertArrayEquals(File("stubs/data/apps/weatherly.apk").readBytes(), file.readBytes())
            assertEquals(file.length(), it.getLong(it.getColumnIndex(COLUMN_BYTES_DOWNLOADED_SO_FAR)))
        }
        // The last request the server logged for the file still carries the header, so the thin
        // manager forwards request headers as well.
        assertEquals("imei;101", server.received("/files/weatherly.apk").last().header("X-Device-Token"))
    }
}
