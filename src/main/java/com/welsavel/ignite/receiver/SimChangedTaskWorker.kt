package com.welsavel.ignite.receiver

import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskWorker

/**
 * Checks whether the SIM (the MCC/MNC of the default data subscription) changed since the last
 * check and, if so, sends the SIM report to the backend. The first check (the task posted at
 * start-up with [initTaskKey]) only records the SIM when none is recorded yet.
 */
class SimChangedTaskWorker : TaskWorker() {

    override fun onStartTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        val controller = Ignite.getDefaultController()
        val preferences = controller.preferences
        val current = controller.deviceInfo.defaultDataMccMnc ?: ""
        val recorded = preferences.getString(KEY_LAST_SIM_MCC_MNC)
        val isInitTask = taskInfo.getBoolean(initTaskKey, false)

        if (recorded.isNullOrEmpty() && isInitTask) {
            Logger.d("$TAG first SIM recorded: $current")
            preferences.set(KEY_LAST_SIM_MCC_MNC, current)
            jobDone()
            return false
        }
        if (recorded == current) {
            Logger.d("$TAG SIM unchanged")
            jobDone()
            return false
        }
        Logger.d("$TAG SIM changed from $recorded to $current, sending the SIM report")
        val attributes = controller.defaultAttributes
        attributes.setTriggerSource("simChanged")
        val accepted = try {
            AppDataManager.getNormalAppDataHandler(taskManager.context).getEventApiInterface().sendSimReport(attributes)
        } catch (e: Exception) {
            Logger.e("$TAG SIM report failed", e)
            false
        }
        if (accepted) {
            preferences.set(KEY_LAST_SIM_MCC_MNC, current)
        }
        jobDone(!accepted)
        return false
    }

    override fun onStopTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean = false

    companion object {
        private const val TAG = "[SimChangedTaskWorker]"
        const val KEY_LAST_SIM_MCC_MNC = "keyLastSimMccMnc"

        /** Boolean task attribute marking the check posted at start-up. */
        val initTaskKey: String = "keySimChangedInitTask"
    }
}
