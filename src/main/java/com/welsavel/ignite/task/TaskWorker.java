package com.welsavel.ignite.task;

/**
 * The work of one task. A TaskManager creates the worker from the class named in the TaskInfo
 * (no-argument constructor), fills {@link #taskManager} and {@link #taskInfo} and calls
 * {@link #onStartTask}. The worker ends its run with {@link #jobDone()} (success) or
 * {@link #jobDone(boolean)} with {@code true} (failure: the task is retried as its
 * {@link TaskRetryLogic} allows). Until then the queue waits for it.
 */
public abstract class TaskWorker {

    protected TaskManager taskManager;
    protected TaskInfo taskInfo;

    /** The manager running this worker; jobDone reports to it even if the fields are replaced. */
    TaskManager runningIn;

    public TaskWorker() {
    }

    /**
     * Starts the work.
     * @return true while the work goes on (on another thread; it then ends with jobDone), false
     * when it is over (a run that ends without jobDone counts as done)
     */
    protected abstract boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo);

    /**
     * The task was dismissed while running.
     * @return true if the task should be run again later
     */
    public abstract boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo);

    /**
     * A constraint of the queue started to hold while the task was running.
     * @return true if the task should be run again once the constraint is lifted
     */
    public boolean onTaskRuntimeConstrained(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }

    /**
     * The task failed and its retry logic allows no further attempt.
     */
    public void onMaxRetriesReached(TaskInfo taskInfo) {
    }

    /**
     * The work succeeded.
     */
    public void jobDone() {
        jobDone(false);
    }

    /**
     * Ends the run of this worker.
     * @param isFailed true if the work failed and should be retried
     * @return true if the task will be run again (a retry follows)
     */
    public boolean jobDone(boolean isFailed) {
        TaskManager manager = runningIn != null ? runningIn : taskManager;
        if (manager == null) {
            return false;
        }
        return manager.onJobDone(this, isFailed);
    }
}
