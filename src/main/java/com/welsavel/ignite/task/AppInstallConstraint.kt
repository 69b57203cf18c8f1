/*
 * Holds tasks back while the application task manager still has work queued or running, and
 * rechecks that after download and install events. Creating an instance registers it as a callback
 * on the engine controller. The download-ended, restart-later and install-ended callbacks each
 * schedule a delayed recheck through postConstraintMightBeChanged from the base class, so
 * shouldBeConstrained can be asked again. The other callbacks only log.
 */
package com.welsavel.ignite.task

import com.welsavel.ignite.controller.IgniteEngineController
import com.welsavel.ignite.helper.UniqueWorkQueue
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppInstallConstraint(
    uniqueWorkQueue: UniqueWorkQueue,
    igniteEngineController: IgniteEngineController
) : TaskConstraint(uniqueWorkQueue), IgniteEngineController.Callback {

    init {
        igniteEngineController.registerCallback(this)
    }

    /**
     * Launches on the shared IO scope and waits 1000 ms before signalling, so the calling callback
     * returns at once; events in quick succession each start their own delayed signal.
     */
    fun scheduleConstraintCheck() {
        ioScope.launch {
            delay(1000)
            postConstraintMightBeChanged()
        }
    }

    override fun onAppDownloadEnded(applicationTaskInfo: ApplicationTaskInfo?, ex: Exception?) {
        Logger.d("$TAG onAppDownloadEnded()")
        scheduleConstraintCheck()
    }

    override fun onAppDownloadProgress(
        applicationTaskInfo: ApplicationTaskInfo?,byteDownloaded: Long,byteTotal: Long) {
        //Nothing to do here
    }

    override fun onAppDownloadStarted(applicationTaskInfo: ApplicationTaskInfo?) {
        Logger.d("$TAG onAppDownloadStarted()")
    }

    override fun onAppDownloadWillBeRestartedLater(applicationTaskInfo: ApplicationTaskInfo?, ex: Exception?) {
        Logger.d("$TAG onAppDownloadWillBeRestartedLater()")
        scheduleConstraintCheck()
    }

    override fun onAppInstallEnded(applicationTaskInfo: ApplicationTaskInfo?, ex: Exception?) {
        Logger.d("$TAG onAppInstallEnded()")
        scheduleConstraintCheck()
    }

    override fun onAppInstallStarted(applicationTaskInfo: ApplicationTaskInfo?) {
        Logger.d("$TAG onAppInstallStarted()")
    }

    override fun onAppUninstalled(packageName: String?) {
        Logger.d("$TAG onAppUninstalled()")
    }






    override fun onScheduled(applicationTaskInfo: ApplicationTaskInfo?) {
        Logger.d("$TAG onScheduled()")
    }

    /**
     * Ignores taskInfo and reads the counters of the TaskManager instance named
     * applicationManagerTasks; for example 0 active and 2 in progress gives true, and only 0 and 0
     * gives false.
     */
    override fun shouldBeConstrained(taskInfo: TaskInfo?): Boolean {

        val taskManager: TaskManager = TaskManager.getInstance("applicationManagerTasks")
        val active: Boolean = taskManager.sizeActive() > 0
        val inProgress: Boolean = taskManager.sizeInProgress() > 0

        return if (!active && !inProgress) {
            Logger.d("$TAG not constrained. Active: $active InProgress: $inProgress")
            false
        } else {
            Logger.d("$TAG constrained since apps are being installed. Active: $active InProgress: $inProgress")
            true
        }
    }

    companion object {
        val TAG = "[" + AppInstallConstraint::class.java.simpleName + "]"

        /**
         * Belongs to the companion, so every instance launches its rechecks on this one scope,
         * created on first use.
         */
        private val ioScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }
    }
}
