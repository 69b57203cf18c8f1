/*
 * Builds and starts the FirstBoot task set. One Attributes object carries a new session id, the
 * trigger source, the flow type, a false recovery flag, the device state and the default data
 * MCC/MNC. It is given to two task builders: a prerequisites check with a fixed id on the
 * "igniteTasks" queue, and a get-apps task with a unique id on the "igniteBackgroundedTasks"
 * queue. Both tasks go into the caller's builder, which is then started here.
 */
package com.welsavel.ignite.fb

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.generic.PrerequisitesChecker
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.task.LegacyGetAppsTaskWorker
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.ignite.task.TaskSet

open class FbActions {

    companion object {
        private val LOG_TAG = "[" + FbActions::class.java.simpleName + "] "
    }

    open fun runFirstBoot(builder: TaskSet.Builder) {
        Logger.d(LOG_TAG + "Running " + "FirstBoot")

        val sessionId = LegacyUUIDHelper().getUUID(true)

        val attributes = Attributes()
        // The session id also serves as the process id of both tasks in the set.
        attributes.setProcessId(sessionId)
        attributes.setTriggerSource("app_list")

        // FirstBoot always uses the normal flow.
        val flowType = 3
        attributes.setFlowType(flowType)
        attributes.putBoolean("recovery", false)
        attributes.putString("DeviceState", "app_list")
        val deviceInfo = Ignite.getDefaultController().deviceInfo
        attributes.putString("keyMccMnc", deviceInfo.defaultDataMccMnc)

        // One retry builder is built twice, once for each task.
        val taskRetryLogicBuilder = TaskRetryLogic.Builder()

        // Make the task to get the list of apps for FirstBoot
        val getAppsTaskInfoBuilder = TaskInfo.Builder()
                .setAttributes(attributes)
                .useUniqueId()
                .setTaskManagerQueue("igniteBackgroundedTasks")
                .setTaskRetryLogic(taskRetryLogicBuilder.build())
                .setTaskWorkerClassname(LegacyGetAppsTaskWorker::class.java)

        // Prerequisites checker task
        val prerequisitesCheckerTaskInfo = TaskInfo.Builder().setAttributes(attributes)
                .setId(900003)
                .setTaskManagerQueue("igniteTasks")
                .setTaskRetryLogic(taskRetryLogicBuilder.build())
                .setTaskWorkerClassname(PrerequisitesChecker::class.java)

        val taskSetName = "FirstBoot Normal Flow"

        // The prerequisites checker is added before the get-apps task.
        builder.setTaskSetName(taskSetName).addTask(prerequisitesCheckerTaskInfo).addTask(getAppsTaskInfoBuilder)

        builder.start()
    }

}
