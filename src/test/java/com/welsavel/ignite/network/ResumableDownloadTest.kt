/*
 * Posts DownloaderTaskInfo tasks on the engine's ignite-task queue and uses the AppHost server to
 * check how DownloaderTaskWorker resumes a partial file and when a failed request is repeated.
 * Each test waits until the task has left the queue, which marks its end whether it finished or
 * failed. It then inspects the target file and the requests the server recorded.
 */
package com.welsavel.ignite.network

import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import com.welsavel.igniteui.idleUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResumableDownloadTest {

    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private val controller get() = host.controller

    private fun queue() = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS)!!

    /**
     * Builds a download of a file under the server's /files path. policy decides which HTTP
     * failures may be retried, and retryLogic sets how many times.
     */
    private fun task(file: String, target: File, policy: DownloaderRetryPolicy?, retryLogic: TaskRetryLogic) =
        DownloaderTaskInfo(queue().uniqueId, DownloaderTaskWorker::class.java, retryLogic).apply {
            remoteUrl = "${server.baseUrl()}/files/$file"
            localFilePath = target.absolutePath
            retryPolicy = policy
        }

    @Test
    fun downloadTaskResumesFromThePartialFile() {
        val original = File("stubs/data/apps/dailynews.apk").readBytes()
        val target = File(controller.context.filesDir, "dl/dailynews.apk")
        target.parentFile!!.mkdirs()
        target.writeBytes(original.copyOf(1000)) // an earlier attempt got the first 1000 bytes

        val info = task("dailynews.apk", target, null, TaskRetryLogic.Builder().build())
        queue().post(info)
        // The task has left the queue once it has ended, whether it finished or failed.
        idleUntil("the download task") { !queue().contains(info.id) }

        // With 1000 bytes already on disk, the request asks for offset 999, so the last stored
        // byte is fetched again and the full file matches the original.
        assertArrayEquals(original, target.readBytes())
        // resumed one byte before the end of what was there
        assertEquals("bytes=999-", server.received("/files/dailynews.apk").single().header("Range"))
    }

    @Test
    fun failedDownloadIsRetriedOnlyWhenItsPolicyAllowsThatFailure() {
        val target = File(controller.context.filesDir, "dl/missing.apk")
        // maxRetries(1) allows one repeat, after a short retry period.
        val quickRetry = TaskRetryLogic.Builder().maxRetries(1).retryPeriods(longArrayOf(10)).build()

        // a 404 with a policy that does not retry 4xx answers: one request, then the task is gone
        val noRetry = task("missing.apk", target, DownloaderRetryPolicy.Builder().shouldRetry500s(true).build(), quickRetry)
        queue().post(noRetry)
        idleUntil("the failing task") { !queue().contains(noRetry.id) }
        // One request only: the 404 falls outside a policy that retries only 5xx answers, so the
        // retry allowance is never used.
        assertEquals(1, server.received("/files/missing.apk").size)

        // clear empties the recorded requests so that the second count starts from zero.
        server.clear()
        val retry = task("missing.apk", target, DownloaderRetryPolicy.Builder().shouldRetry400s(true).build(),
            TaskRetryLogic.Builder().maxRetries(1).retryPeriods(longArrayOf(10)).build())
        queue().post(retry)
        idleUntil("the retried task") { !queue().contains(retry.id) }
        // Two requests: the first attempt plus the single retry that maxRetries(1) permits,
        // because this policy retries 4xx answers.
        assertEquals(2, server.received("/files/missing.apk").size)
        // The missing file leaves no content behind at the target path.
        assertFalse(target.exists() && target.length() > 0)
    }
}
