/*
 * Reports the OEM channel id and sub-channel id through OemChannelIdUtils when a scheduled task
 * runs, both tagged with "startupQuery". A task that arrives with a zero initial delay is not
 * reported; it is finished and posted again instead. Every path through onStartTask calls jobDone
 * and returns false, and an exception thrown while reporting is only logged.
 */
package com.welsavel.igniteui.task

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskWorker
import com.welsavel.igniteui.util.OemChannelIdUtils

class OemChannelIdTaskWorker : TaskWorker() {

    companion object {
        val TAG = "[${OemChannelIdTaskWorker::class.java.simpleName}]"
    }

    override fun onStartTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {
        Logger.d("$TAG onStartTask() will try to report oem channel id")
        // A null task skips the delay check and goes straight to reporting.
        if (task != null) {
            // A task posted with no initial delay is ended and posted again through
            // OemChannelIdUtils. The reports below are skipped in that case.
            if (0L == task.initialDelay) {
                Logger.d("$TAG onStartTask() not allowing this task to run immediately after an SU, task will be posted again...")
                jobDone()
                OemChannelIdUtils.startTaskToReportOemChannelId()
                return false
            }
        }
        try {
            // Both reports need a context, so a null manager or context reports nothing, yet the
            // job is still finished below.
            if (taskManager != null && taskManager.context != null) {
                OemChannelIdUtils.reportChannelId(taskManager.context, "startupQuery")
                OemChannelIdUtils.reportSubChannelId(taskManager.context, "startupQuery")
            }
        } catch (e: Exception) {
            Logger.e(TAG + " onStartTask() exception while reporting channel id", e)
        }
        jobDone()
        return false
    }

    override fun onStopTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {
        return false
    }
}
