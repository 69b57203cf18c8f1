/*
 * Provides test doubles for TaskManager: workers that write what the queue asked of them into
 * static lists, a constraint the test switches by hand, and a polling helper. The lists are
 * CopyOnWriteArrayList because queue threads add to them while the test thread reads them. Tests
 * must call RecordingWorker.clear, and empty LongWorker's lists, between runs.
 */
package com.welsavel.ignite.task

import java.util.concurrent.CopyOnWriteArrayList

/** Records each run ("name@thread"); fails while the attribute "failures" is above the retry count. */
class RecordingWorker : TaskWorker() {
    override fun onStartTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        runs.add(taskInfo.getString("name", "?") + "@" + Thread.currentThread().name)
        // A run fails while the retries so far are below "failures". With failures 1, the first
        // run fails and the first retry succeeds.
        val fail = taskInfo.retryLogic.numRetries < taskInfo.getInt("failures", 0)
        if (!fail && taskInfo.getBoolean("startsNextItself", false)) {
            // The set's next task is started only on success. A null from fromAttributes skips the
            // call.
            TaskSet.fromAttributes(taskInfo.attributes)?.startNextTask(taskInfo.attributes)
        }
        // The answer of jobDone is kept, so tests can check whether a failure was granted a retry.
        retryAnswers.add(jobDone(fail))
        return false
    }

    override fun onStopTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        stopped.add(taskInfo.id)
        return false
    }

    override fun onMaxRetriesReached(taskInfo: TaskInfo?) {
        // The tests expect a non-null task here, so its id is recorded.
        maxRetriesReached.add(taskInfo!!.id)
    }

    companion object {
        val runs = CopyOnWriteArrayList<String>()
        val retryAnswers = CopyOnWriteArrayList<Boolean>()
        val stopped = CopyOnWriteArrayList<Int>()
        val maxRetriesReached = CopyOnWriteArrayList<Int>()

        fun clear() {
            runs.clear(); retryAnswers.clear(); stopped.clear(); maxRetriesReached.clear()
        }
    }
}

/** Starts and keeps running until it is stopped; a later jobDone is recorded. */
class LongWorker : TaskWorker() {
    override fun onStartTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        // The instance is kept, so a test can later call jobDone on this very worker.
        started.add(this)
        return true
    }

    override fun onStopTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        // Stops are written to RecordingWorker's list, so tests check a single list whichever
        // worker was stopped.
        RecordingWorker.stopped.add(taskInfo.id)
        return false
    }

    override fun onTaskRuntimeConstrained(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        constrained.add(taskInfo.id)
        return true
    }

    companion object {
        val started = CopyOnWriteArrayList<LongWorker>()
        val constrained = CopyOnWriteArrayList<Int>()
    }
}

/** Returns false without calling jobDone. */
class SilentWorker : TaskWorker() {
    override fun onStartTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean {
        RecordingWorker.runs.add("silent" + taskInfo.id)
        return false
    }

    override fun onStopTask(taskManager: TaskManager, taskInfo: TaskInfo): Boolean = false
}

/** A constraint switched by the test. */
class SwitchConstraint(@Volatile var holding: Boolean = true) : TaskConstraint(null) {

    /**
     * Gives the same answer for every task.
     */
    override fun shouldBeConstrained(taskInfo: TaskInfo?): Boolean = holding

    fun lift() = set(false)

    fun hold() = set(true)

    private fun set(holding: Boolean) {
        this.holding = holding
        // The flag is written before the notice, so any queue that re-checks sees the new value.
        // It is @Volatile because queue threads read it.
        postConstraintMightBeChanged()
    }
}

/**
 * Polls every 10 ms until the timeout and checks once more after it ends, so a condition that
 * turns true at the last moment still counts.
 */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        if (condition()) return true
        Thread.sleep(10)
    }
    return condition()
}
