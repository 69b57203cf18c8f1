/*
 * Round-trips TaskInfo through taskInfoToJsonString and TaskInfo.parse. It also runs stored JSON
 * with short field names through tryRecoverOldMinifiedFields before parsing. parse restores the
 * subclass the JSON names, so a DownloaderTaskInfo comes back with its downloader fields.
 */
package com.welsavel.ignite.task

import com.google.gson.Gson
import com.welsavel.ignite.network.DownloaderRetryPolicy
import com.welsavel.ignite.network.DownloaderTaskInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A task keeps its class, attributes, retry state and downloader policy through its JSON. */
@RunWith(RobolectricTestRunner::class)
class TaskInfoStorageTest {

    @Test
    fun downloaderTaskKeepsItsClassAttributesRetryStateAndPolicy() {
        // The builder's fields are set directly, and the policy is then built from that builder.
        val policy = DownloaderRetryPolicy(DownloaderRetryPolicy.Builder().apply {
            shouldRetry500s = true
            maxInstallRetries = 3
            installWaitTimesSeconds = listOf(5, 10)
        })
        val task = DownloaderTaskInfo(42, RecordingWorker::class.java,
            TaskRetryLogic.Builder().maxRetries(10).repeatIntervalSeconds(30).build()).apply {
            remoteUrl = "https://cdn.example/app.apk"
            localFilePath = "/data/app.apk"
            retryPolicy = policy
            putString("keyPackageName", "com.example.app")
            // numRetries is set after construction so that the retry count, not only the limits,
            // is checked after parsing.
            retryLogic.numRetries = 4
        }

        val parsed = TaskInfo.parse(Gson(), task.taskInfoToJsonString())

        assertTrue(parsed is DownloaderTaskInfo)
        parsed as DownloaderTaskInfo
        assertEquals("https://cdn.example/app.apk", parsed.remoteUrl)
        assertEquals("/data/app.apk", parsed.localFilePath)
        assertTrue(parsed.retryPolicy.shouldRetry500s)
        assertEquals(3, parsed.retryPolicy.maxInstallRetries)
        assertEquals(listOf(5, 10), parsed.retryPolicy.installWaitTimesSeconds)
        assertEquals("com.example.app", parsed.getString("keyPackageName", null))
        assertEquals(4, parsed.retryLogic.numRetries)
        assertEquals(10, parsed.retryLogic.maxRetries)
        // newActionInstance creates an instance of the worker class recorded in the task.
        assertTrue(parsed.newActionInstance() is RecordingWorker)
    }

    @Test
    fun minifiedStoredFieldsAreRecoveredAndTheSslMonitorIsReset() {
        // The action and data class names are written out in full, while retryLogic and attributes
        // use short keys.
        val old = """{"id":55,"actionClassName":"${RecordingWorker::class.java.name}","dataClassName":"${TaskInfo::class.java.name}",""" +
            """"retryLogic":{"a":3,"b":1},"attributes":{"z":{"name":"legacy"}}}"""
        val recovered = TaskInfo.parse(Gson(), TaskInfo.tryRecoverOldMinifiedFields(Gson(), old))
        assertEquals(55, recovered.id)
        assertEquals("legacy", recovered.getString("name", null))
        // After recovery the retry count is 0.
        assertEquals(0, recovered.retryLogic.numRetries)

        // The same JSON with id 900010 is recovered differently: the action class becomes
        // SSLExpirationMonitorTaskWorker and maxRetries becomes -1.
        val oldMonitor = old.replace("\"id\":55", "\"id\":900010")
        val monitor = TaskInfo.parse(Gson(), TaskInfo.tryRecoverOldMinifiedFields(Gson(), oldMonitor))
        assertEquals(SSLExpirationMonitorTaskWorker::class.java.name, monitor.actionClassName)
        assertEquals(-1, monitor.retryLogic.maxRetries)
        // JSON already in the current format gives null, meaning there is nothing to recover.
        assertNull(TaskInfo.tryRecoverOldMinifiedFields(Gson(), TaskInfo(56, RecordingWorker::class.java).taskInfoToJsonString()))
    }
}
