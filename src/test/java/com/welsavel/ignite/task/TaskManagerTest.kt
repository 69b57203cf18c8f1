/*
 * Runs TaskManager queues end to end under Robolectric and checks what they did through the static
 * recorders of the test workers. Each test calls createInstance with a queue name of its own,
 * posts TaskInfo objects and calls start, then polls with waitUntil, because each queue runs its
 * work on its own thread. Fixed sleeps appear only where a test must show that nothing more
 * happens. The recorders and all queue instances are process-wide, so setUp and tearDown reset
 * them around every test.
 */
package com.welsavel.ignite.task

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.welsavel.ignite.model.Attributes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {

    /**
     * The Robolectric application context is shared by every queue the tests create.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Instances are kept by name across tests, so a queue left over from an earlier test would
        // otherwise be handed back, together with its tasks.
        TaskManager.releaseAllInstances()
        // The worker recorders live in companion objects and outlive each test, so they are
        // emptied here.
        RecordingWorker.clear()
        LongWorker.started.clear()
        LongWorker.constrained.clear()
    }

    @After
    fun tearDown() {
        TaskManager.releaseAllInstances()
    }

    /**
     * Builds a task for RecordingWorker whose "name" attribute appears in RecordingWorker.runs as
     * "name@thread". configure runs after the name is set, so a test can add "failures", a retry
     * logic or a delay.
     */
    private fun task(id: Int, name: String, configure: TaskInfo.() -> Unit = {}): TaskInfo =
        TaskInfo(id, RecordingWorker::class.java).apply {
            putString("name", name)
            configure()
        }

    @Test
    fun postedTasksRunOnTheirQueueInOrderWithTheirAttributes() {
        val queue = TaskManager.createInstance(context, "q1", null)
        queue.post(task(1, "a"))
        queue.post(task(2, "b"))
        queue.post(task(3, "c"))
        // Posting alone runs nothing; tasks wait until start is called.
        assertTrue(RecordingWorker.runs.isEmpty())

        queue.start()

        assertTrue(waitUntil { RecordingWorker.runs.size == 3 })
        // Each run is recorded as "name@thread". "TaskManager-q1" shows the tasks ran on the
        // queue's own thread, in the order they were posted.
        assertEquals(listOf("a@TaskManager-q1", "b@TaskManager-q1", "c@TaskManager-q1"), RecordingWorker.runs)
        // A task that has finished no longer counts as contained in its queue.
        assertTrue(waitUntil { !queue.contains(1) && !queue.contains(3) })
    }

    @Test
    fun failedTaskIsRetriedAsItsRetryLogicSaysThenGivesUp() {
        val queue = TaskManager.createInstance(context, "q2", null).apply { start() }
        // With "failures" at 99, every run fails. maxRetries 2 allows the first run plus two
        // retries, 20 ms apart.
        queue.post(task(7, "r") {
            putInt("failures", 99)
            retryLogic = TaskRetryLogic.Builder().maxRetries(2).retryPeriods(longArrayOf(20L)).build()
        })

        assertTrue(waitUntil { RecordingWorker.maxRetriesReached.isNotEmpty() })
        assertEquals(3, RecordingWorker.runs.size)
        // jobDone(true) answers true while a retry is still allowed and false on the third
        // failure. After that, onMaxRetriesReached gets task 7.
        assertEquals(listOf(true, true, false), RecordingWorker.retryAnswers)
        assertEquals(listOf(7), RecordingWorker.maxRetriesReached)
        assertFalse(queue.contains(7))
    }

    @Test
    fun taskThatSucceedsOnItsRetryIsNotRunAgain() {
        val queue = TaskManager.createInstance(context, "q3", null).apply { start() }
        queue.post(task(8, "once-failing") {
            // One failure: the first run has numRetries 0, and 0 < 1 fails it. The retry has
            // numRetries 1, is not below 1, and succeeds, giving exactly two runs.
            putInt("failures", 1)
            retryLogic = TaskRetryLogic.Builder().maxRetries(5).retryPeriods(longArrayOf(10L)).build()
        })

        assertTrue(waitUntil { RecordingWorker.runs.size == 2 && !queue.contains(8) })
        // A pause long enough for a wrongly scheduled third run to show up.
        Thread.sleep(100)
        assertEquals(2, RecordingWorker.runs.size)
        assertTrue(RecordingWorker.maxRetriesReached.isEmpty())
    }

    @Test
    fun constraintHoldsTaskBackUntilLiftedWhileOthersRun() {
        // SwitchConstraint starts out holding, so "held" may not run its task.
        val constraint = SwitchConstraint()
        val held = TaskManager.createInstance(context, "held", listOf(constraint)).apply { start() }
        val free = TaskManager.createInstance(context, "free", null).apply { start() }
        held.post(task(20, "waits"))
        free.post(task(21, "runs"))

        assertTrue(waitUntil { RecordingWorker.runs.size == 1 })
        assertEquals("runs@TaskManager-free", RecordingWorker.runs[0])
        // The held task stays constrained and is not active, while the other queue runs its own
        // task regardless.
        assertTrue(held.isConstrained(20))
        assertEquals(0, held.sizeActive())

        // lift sets the flag and tells the queues the constraint may have changed, which lets the
        // held task run.
        constraint.lift()

        assertTrue(waitUntil { RecordingWorker.runs.size == 2 })
        assertEquals("waits@TaskManager-held", RecordingWorker.runs[1])
    }

    @Test
    fun runningTaskThatBecomesHeldBackIsToldAndRunsAgainOnceLifted() {
        // Not holding at first, so LongWorker starts and stays in progress; its onStartTask
        // returns true.
        val constraint = SwitchConstraint(holding = false)
        val queue = TaskManager.createInstance(context, "q6", listOf(constraint)).apply { start() }
        queue.post(TaskInfo(60, LongWorker::class.java))
        assertTrue(waitUntil { LongWorker.started.size == 1 })

        // No waiting follows: the assertions below expect hold to have stopped the running task by
        // the time it returns.
        constraint.hold()

        assertEquals(listOf(60), LongWorker.constrained)
        assertEquals(0, queue.sizeInProgress())
        assertTrue(queue.isConstrained(60))
        // A report from the worker that was held back is refused.
        assertFalse(LongWorker.started[0].jobDone(false))
        constraint.lift()
        // A second entry in started means a new LongWorker object ran the task after the lift.
        assertTrue(waitUntil { LongWorker.started.size == 2 })
    }

    @Test
    fun workerReturningWithoutJobDoneDoesNotHoldTheQueue() {
        val queue = TaskManager.createInstance(context, "q7", null).apply { start() }
        // SilentWorker never calls jobDone. The next task must still run, and task 70 must still
        // leave the queue.
        queue.post(TaskInfo(70, SilentWorker::class.java))
        queue.post(task(71, "after"))

        assertTrue(waitUntil { RecordingWorker.runs == listOf("silent70", "after@TaskManager-q7") })
        assertTrue(waitUntil { !queue.contains(70) })
    }

    @Test
    fun delayedTaskSurvivesRestartOfTheProcess() {
        val queue = TaskManager.createInstance(context, "q4", null).apply { start() }
        queue.post(task(30, "stored") {
            putString("extra", "kept")
            // With a 300 ms delay, the queue is released before the task is due. The 400 ms sleep
            // passes the due time with no instance alive, so nothing runs.
            setDelay(300L)
        })
        TaskManager.releaseAllInstances()
        Thread.sleep(400)
        assertTrue(RecordingWorker.runs.isEmpty())

        // A new instance with the same name finds task 30 and its "extra" attribute again before
        // start, so posted tasks outlive the instance.
        val restarted = TaskManager.createInstance(context, "q4", null)
        assertTrue(restarted.isEnqueued(30))
        assertEquals("kept", restarted.getTask(30).getString("extra", null))
        restarted.start()

        assertTrue(waitUntil { RecordingWorker.runs.size == 1 })
        assertEquals("stored@TaskManager-q4", RecordingWorker.runs[0])
        assertTrue(waitUntil { !restarted.contains(30) })
        TaskManager.releaseAllInstances()
        // Once the task has run, a fresh instance no longer finds it, so finishing also removes it
        // from what outlives the instance.
        assertFalse(TaskManager.createInstance(context, "q4", null).contains(30))
    }

    @Test
    fun dismissedRunningTaskIsStoppedAndItsLateJobDoneIgnored() {
        val queue = TaskManager.createInstance(context, "q5", null).apply { start() }
        // While LongWorker holds task 40 in progress, task 41 waits: one task runs at a time on a
        // queue.
        queue.post(TaskInfo(40, LongWorker::class.java))
        queue.post(task(41, "next"))
        assertTrue(waitUntil { LongWorker.started.size == 1 })
        assertEquals(1, queue.sizeInProgress())
        assertTrue(RecordingWorker.runs.isEmpty())

        // The assertions that follow expect onStopTask to have been called by the time dismiss
        // returns.
        queue.dismiss(40)

        assertEquals(listOf(40), RecordingWorker.stopped)
        // After the dismissal, a late jobDone(true) is refused, and the next task goes ahead.
        assertFalse(LongWorker.started[0].jobDone(true))
        assertTrue(waitUntil { RecordingWorker.runs == listOf("next@TaskManager-q5") })
        assertFalse(queue.contains(40))
    }

    @Test
    fun taskSetStartsTheNextTaskOnlyAfterSuccess() {
        val first = TaskManager.createInstance(context, "setA", null).apply { start() }
        TaskManager.createInstance(context, "setB", null).start()
        // The first task starts the next itself, and also ends with success: the next runs once.
        val attributes = Attributes().apply { putString("name", "shared"); putBoolean("startsNextItself", true) }

        // Task 50 on setA starts the set's next task itself and then also reports success through
        // jobDone(false). The test expects the setB task to run once, not twice.
        TaskSet.Builder()
            .addTask(TaskInfo.Builder().setId(50).setTaskManagerQueue("setA").setAttributes(attributes)
                .setTaskRetryLogic(TaskRetryLogic.Builder().maxRetries(1).retryPeriods(longArrayOf(10L)).build())
                .setTaskWorkerClassname(RecordingWorker::class.java))
            .addTask(TaskInfo.Builder().useUniqueId().setTaskManagerQueue("setB").setAttributes(attributes)
                .setTaskRetryLogic(TaskRetryLogic.Builder().build())
                .setTaskWorkerClassname(RecordingWorker::class.java))
            .setTaskSetName("two steps")
            .start()

        assertTrue(waitUntil { RecordingWorker.runs.size == 2 })
        assertEquals(listOf("shared@TaskManager-setA", "shared@TaskManager-setB"), RecordingWorker.runs)

        // A pause so that a second start of the setB task would have time to appear.
        Thread.sleep(100)
        assertEquals(2, RecordingWorker.runs.size)
        RecordingWorker.clear()
        // The shared attributes object is changed before the second set is built: no self-start,
        // and failures at 5.
        attributes.putBoolean("startsNextItself", false)
        attributes.putInt("failures", 5)
        // Task 51 fails its first run and its one retry, so it gives up, and task 52 on setB is
        // never started.
        TaskSet.Builder()
            .addTask(TaskInfo.Builder().setId(51).setTaskManagerQueue("setA").setAttributes(attributes)
                .setTaskRetryLogic(TaskRetryLogic.Builder().maxRetries(1).retryPeriods(longArrayOf(10L)).build())
                .setTaskWorkerClassname(RecordingWorker::class.java))
            .addTask(TaskInfo.Builder().setId(52).setTaskManagerQueue("setB").setAttributes(attributes)
                .setTaskRetryLogic(TaskRetryLogic.Builder().build())
                .setTaskWorkerClassname(RecordingWorker::class.java))
            .start()

        assertTrue(waitUntil { RecordingWorker.maxRetriesReached.isNotEmpty() })
        Thread.sleep(100)
        // Only the two setA runs appear; nothing ran on setB.
        assertEquals(listOf("shared@TaskManager-setA", "shared@TaskManager-setA"), RecordingWorker.runs)
        // The task that gave up is gone from its queue.
        assertFalse(first.contains(51))
    }
}
