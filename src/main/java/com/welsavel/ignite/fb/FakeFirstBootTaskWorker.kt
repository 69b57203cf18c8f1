/*
 * Runs the FirstBoot task set as soon as the task starts. A fresh TaskSet.Builder is handed to
 * FbActions, which fills and starts it, and jobDone() is then called right away, so this worker
 * finishes without waiting for the queued tasks; stopping does nothing and returns false.
 */
package com.welsavel.ignite.fb

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskSet
import com.welsavel.ignite.task.TaskWorker

/**
 * A Fake TaskWorker that calls to get the list of available applications
 */
open class FakeFirstBootTaskWorker : TaskWorker() {
    companion object {
        val TAG = "[" + FakeFirstBootTaskWorker::class.java.simpleName + "] "
    }

    private val fbActions = FbActions()

    override fun onStartTask(taskManager: TaskManager, task: TaskInfo): Boolean {

        Logger.d(TAG + "onStartTask: FB started")

        fbActions.runFirstBoot(TaskSet.Builder())

        jobDone()

        return true
    }

    override fun onStopTask(taskManager: TaskManager, task: TaskInfo): Boolean {
        return false
    }

}
