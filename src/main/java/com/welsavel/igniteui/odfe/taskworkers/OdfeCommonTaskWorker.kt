/*
 * Base worker that decides whether to start the ODFE notification worker. onStartTask rejects null
 * inputs, builds an OdfeHelper from the task manager's context and reads UiConfig from the
 * UIController singleton. It then branches on the ODFE version the helper reports. For V1 or V2 it
 * asks the subclass's matching predicate and, on true, calls runOdfe before jobDone. Every path
 * ends in jobDone and returns false. Subclasses supply both predicates and may override runOdfe,
 * relying on both lateinit fields having been set first.
 */
package com.welsavel.igniteui.odfe.taskworkers

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskWorker
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.odfe.OdfeVersion

abstract class OdfeCommonTaskWorker : TaskWorker() {

    /**
     * Assigned only in onStartTask, before any predicate or runOdfe call; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var odfeHelper: OdfeHelper
    internal lateinit var uiConfig: UiConfig

    override fun onStartTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {

        if (taskManager == null) {
            Logger.d("$TAG TaskManager null Task will not run")
            jobDone()
            return false
        }

        if (task == null) {
            Logger.d("$TAG TaskInfo null Task will not run")
            jobDone()
            return false
        }

        val context = taskManager.context
        odfeHelper = OdfeHelper(context)
        uiConfig = UIController.getInstance().igniteConnector.uiConfig
        when (odfeHelper.getOdfeVersion(uiConfig)) {
            OdfeVersion.V1 -> {
                Logger.d("$TAG Starting V1")
                if (shouldRunOdfe(taskManager)) {
                    runOdfe(task)
                    jobDone()
                } else {
                    Logger.d("$TAG V1 should not run.")
                    jobDone()
                }
            }
            OdfeVersion.V2 -> {
                Logger.d("$TAG Starting V2")
                if (shouldRunOdfeV2(taskManager)) {
                    runOdfe(task)
                    jobDone()
                } else {
                    Logger.d("$TAG V2 should not run.")
                    jobDone()
                }
            }
            OdfeVersion.NONE -> {
                Logger.d("$TAG No valid Odfe version not running.")
                jobDone()
            }
        }

        // Reached after every version branch, once jobDone has already been called synchronously.
        return false
    }

    open fun runOdfe(task: TaskInfo) {
        // Here taskManager is the member inherited from TaskWorker, since no parameter of that
        // name is in scope.
        odfeHelper.startOdfeNotificationTaskWorker(task.attributes, taskManager)
    }

    override fun onStopTask(taskManager: TaskManager?, task: TaskInfo?): Boolean {
        return false
    }

    abstract fun shouldRunOdfe(taskManager: TaskManager): Boolean
    abstract fun shouldRunOdfeV2(taskManager: TaskManager): Boolean

    companion object {
        private val TAG = "[" + OdfeCommonTaskWorker::class.java.simpleName + "]"
    }
}
