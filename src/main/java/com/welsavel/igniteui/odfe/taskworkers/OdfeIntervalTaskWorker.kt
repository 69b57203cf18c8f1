/*
 * Uses the base worker's default runOdfe, which only starts the notification worker, gated by
 * predicates that ignore the initialization flags. V1 runs whenever no interval task is set and
 * the user has accepted. V2 runs whenever no V2 timer of any kind is set and V2 acceptance holds.
 */
package com.welsavel.igniteui.odfe.taskworkers

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskManager

/***
 * Starts ODFE only when no matching interval timer is set yet and the user has accepted.
 */
class OdfeIntervalTaskWorker : OdfeCommonTaskWorker() {


    override fun shouldRunOdfe(taskManager: TaskManager): Boolean {

        var odfeIntervalTaskAlreadySet = odfeHelper.isOdfeIntervalTaskAlreadySet(taskManager)
        var isOdfeUserEnrolled = odfeHelper.isUserAcceptance()

        Logger.d("$TAG isOdfeTaskAlreadySet:$odfeIntervalTaskAlreadySet")
        Logger.d("$TAG isOdfeUserEnrolled:$isOdfeUserEnrolled")

        return !odfeIntervalTaskAlreadySet && isOdfeUserEnrolled
    }

    /**
     * Uses the V2-specific acceptance check, not the V1 isUserAcceptance check.
     */
    override fun shouldRunOdfeV2(taskManager: TaskManager): Boolean {
        var odfeV2Initialized = odfeHelper.isAnyOdfeV2TimerSet(taskManager)
        var isOdfeV2UserEnrolled = odfeHelper.isV2UserAcceptance()

        Logger.d("$TAG isAnyOdfeV2TaskAlreadySet:$odfeV2Initialized")
        Logger.d("$TAG isOdfeV2UserAccepted:$isOdfeV2UserEnrolled")

        return !odfeV2Initialized && isOdfeV2UserEnrolled
    }

    companion object {
        private val TAG = "[" + OdfeIntervalTaskWorker::class.java.simpleName + "]"
    }
}
