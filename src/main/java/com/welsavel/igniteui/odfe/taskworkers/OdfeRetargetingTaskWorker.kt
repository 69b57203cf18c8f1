package com.welsavel.igniteui.odfe.taskworkers

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager

class OdfeRetargetingTaskWorker : OdfeCommonTaskWorker() {
    override fun runOdfe(task: TaskInfo) {
        task.attributes.putBoolean(IS_RETARGET, true)
        super.runOdfe(task)
    }

    override fun shouldRunOdfe(taskManager: TaskManager): Boolean {
        //Retargeting is not supported in ODFE V1 , so this task will be cancelled and not run in ODFE V1
        Logger.w("$TAG Retargeting is not supported in ODFE V1 and therefore is getting cancelled.")
        return false
    }

    override fun shouldRunOdfeV2(taskManager: TaskManager): Boolean {
        val isAnyOdfeV2TaskAlreadySet = odfeHelper.isAnyOdfeV2TimerSet(taskManager)
        val isOdfeV2UserAccepted = odfeHelper.isV2UserAcceptance()
        Logger.d("$TAG isAnyOdfeV2TaskAlreadySet:$isAnyOdfeV2TaskAlreadySet")
        Logger.d("$TAG isOdfeV2UserAccepted:$isOdfeV2UserAccepted")
        //In case,user has accepted one V2 call then we do not need to have another V2 call.
        //If we have any V2 active call running then a new V2 call is not needed.
        return !isAnyOdfeV2TaskAlreadySet && !isOdfeV2UserAccepted
    }

    companion object {
        const val IS_RETARGET = "isFromOdfeRetargetingTaskWorkerKey"

        private val TAG = "[${OdfeRetargetingTaskWorker::class.java.simpleName}]"
    }
}
