package com.welsavel.ignite.packagemanagement

import android.content.Context
import android.database.Cursor
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.DownloadManager
import com.ValnoMex.LogiaDeck.Download.DownloadWrapper.QueryWrapper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskManager
import java.io.File

/**
 * The engine's application manager: where downloaded APKs go, and the legacy download manager
 * (native or thin) used for downloads outside the task queues (the self update). The app downloads
 * and installs themselves run as [ApplicationTaskWorker] tasks on the "applicationManagerTasks"
 * queue.
 */
class ApplicationManagerImpl(context: Context) {

    private val context: Context = context.applicationContext ?: context

    /** How an install gets its APK: downloaded by the engine, or a file a caller handed over. */
    enum class InstallOperation { DOWNLOAD, FILE }

    init {
        instance = this
        try {
            // native download manager on default networking, else the thin one over the APN helper
            mDownloadMgr.initializeManager(this.context)
        } catch (e: Exception) {
            Logger.e("$TAG download manager not set up", e)
        }
    }

    /** The folder of downloaded and copied APKs (created when missing), or null when it can't be made. */
    fun getDownloadDirFile(): File? {
        val dir = if (Ignite.isInitialized()) Ignite.getDefaultController().igniteEngineController.getStorageDirectory(context)
            else File(context.getExternalFilesDir(null) ?: context.filesDir, "apks")
        return dir.takeIf { it.isDirectory || it.mkdirs() }
    }

    companion object {
        private const val TAG = "[ApplicationManagerImpl]"

        @Volatile
        private var instance: ApplicationManagerImpl? = null

        /** The manager made last; made on the engine's context when none was made yet (null before the engine runs). */
        @JvmStatic
        fun getInstance(): ApplicationManagerImpl? = instance
            ?: if (Ignite.isInitialized()) ApplicationManagerImpl(Ignite.getDefaultController().context) else null

        /** The legacy download manager, set up when the application manager is made. */
        var mDownloadMgr: DownloadManager = DownloadManager.getDownloadManager()
            get() {
                getInstance()
                return field
            }

        /** The download manager's row of a download, or null when it is unknown or can't be read. */
        fun getDownloadManagerCursorById(id: Long): Cursor? = try {
            mDownloadMgr.query(QueryWrapper().setFilterById(id))
        } catch (e: Exception) {
            Logger.e("$TAG getDownloadManagerCursorById($id) failed", e)
            null
        }

        /** Stops and removes every app task that is downloading or installing now. */
        fun cancelAllDownloads() {
            val queue = TaskManager.getInstance(IgniteController.QUEUE_APPLICATION_MANAGER_TASKS) ?: return
            if (!Ignite.isInitialized()) return
            val engine = Ignite.getDefaultController().igniteEngineController
            for (task in queue.tasks) {
                if (task is ApplicationTaskInfo && queue.isInProgress(task.id)) {
                    Logger.d("$TAG cancelAllDownloads: stopping ${task.packageName}")
                    engine.cancel(task.id)
                }
            }
        }
    }
}
