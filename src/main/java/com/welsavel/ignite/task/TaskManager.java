package com.welsavel.ignite.task;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.welsavel.ignite.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A named queue of tasks. Each queue runs one task at a time on its own thread, in the order the
 * tasks were posted, once a task's time has come and none of the queue's constraints holds it
 * back. A task stays in the queue (and in the queue's store, so it survives a restart of the
 * process) until its worker reports success, it fails beyond its retry logic, its deadline passes
 * or it is dismissed.
 */
public class TaskManager {

    private static final String TAG = "[" + TaskManager.class.getSimpleName() + "] ";

    public static final String QUEUE_DYNAMIC_TASKS = "igniteDynamicTasks";

    private static final String STORE_PREFIX = "ignite_task_manager_";
    private static final String UNIQUE_ID_STORE = "ignite_task_manager";
    private static final String KEY_NEXT_UNIQUE_ID = "nextUniqueId";
    private static final int FIRST_UNIQUE_ID = 100_000_000;

    private static final Map<String, TaskManager> instances = new ConcurrentHashMap<>();

    private final Context context;
    private final String queueName;
    private final List<TaskConstraint> constraints = new CopyOnWriteArrayList<>();
    private final SharedPreferences store;
    private final Gson gson = new Gson();
    private final ScheduledExecutorService executor;

    /** Tasks waiting to run, in posting order. Guarded by this. */
    private final LinkedHashMap<Integer, TaskInfo> pending = new LinkedHashMap<>();
    /** The run in progress, or null. Guarded by this. */
    private Run current;
    private boolean started;
    private boolean processQueued;
    private ScheduledFuture<?> wakeUp;

    private static final class Run {
        final TaskInfo taskInfo;
        TaskWorker worker;
        boolean ended;

        Run(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }
    }

    //==============================================================================================
    //  Instances
    //==============================================================================================

    /**
     * @return the queue of this name, or null if it was not created
     */
    public static TaskManager getInstance(String queueName) {
        return queueName == null ? null : instances.get(queueName);
    }

    /**
     * Creates the queue of this name, with the given constraints (TaskConstraint elements, may be
     * null), and loads the tasks stored for it. If the queue exists, the constraints it lacks are
     * added and the existing queue is returned. The queue runs nothing until {@link #start()}.
     */
    public static synchronized TaskManager createInstance(Context context, String queueName, List<?> constraints) {
        TaskManager manager = instances.get(queueName);
        if (manager == null) {
            manager = new TaskManager(context, queueName);
            instances.put(queueName, manager);
        }
        if (constraints != null) {
            for (Object constraint : constraints) {
                if (constraint instanceof TaskConstraint) {
                    manager.addConstraint((TaskConstraint) constraint);
                }
            }
        }
        return manager;
    }

    /**
     * Stops every queue and forgets it, as when the process ends. The stored tasks stay.
     */
    @VisibleForTesting
    public static synchronized void releaseAllInstances() {
        for (TaskManager manager : instances.values()) {
            manager.executor.shutdownNow();
            for (TaskConstraint constraint : manager.constraints) {
                constraint.removeTaskManager(manager);
            }
        }
        instances.clear();
    }

    private TaskManager(Context context, String queueName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.queueName = queueName;
        this.store = this.context.getSharedPreferences(STORE_PREFIX + queueName, Context.MODE_PRIVATE);
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "TaskManager-" + queueName);
            thread.setDaemon(true);
            return thread;
        });
        pool.setRemoveOnCancelPolicy(true);
        this.executor = pool;
        loadStoredTasks();
    }

    private void addConstraint(TaskConstraint constraint) {
        if (!constraints.contains(constraint)) {
            constraints.add(constraint);
            constraint.addTaskManager(this);
        }
    }

    //==============================================================================================
    //  Public API
    //==============================================================================================

    public Context getContext() {
        return context;
    }

    public String getQueueName() {
        return queueName;
    }

    /**
     * Starts running the queue's tasks.
     */
    public void start() {
        synchronized (this) {
            started = true;
        }
        scheduleProcess();
    }

    /**
     * Adds a task to the queue. A task with the same id that is waiting is replaced; if the task
     * with that id is running, this one runs after it.
     */
    public void post(TaskInfo taskInfo) {
        if (taskInfo == null) {
            Logger.d(TAG + queueName + " post: null task ignored");
            return;
        }
        synchronized (this) {
            pending.remove(taskInfo.getId());
            pending.put(taskInfo.getId(), taskInfo);
            persist(taskInfo);
        }
        Logger.d(TAG + queueName + " post: task " + taskInfo.getId() + " (" + taskInfo.getActionClassName() + ")");
        scheduleProcess();
    }

    /**
     * Removes the task from the queue. A running task is told through onStopTask and its later
     * jobDone is ignored.
     */
    public void dismiss(int id) {
        Run stopped = null;
        synchronized (this) {
            TaskInfo removed = pending.remove(id);
            if (removed != null) {
                removed.setExplicitlyDismissed(true);
            }
            if (current != null && current.taskInfo.getId() == id && !current.ended) {
                stopped = current;
                stopped.ended = true;
                stopped.taskInfo.setExplicitlyDismissed(true);
                current = null;
            }
            store.edit().remove(String.valueOf(id)).apply();
        }
        if (stopped != null && stopped.worker != null) {
            try {
                stopped.worker.onStopTask(this, stopped.taskInfo);
            } catch (Exception e) {
                Logger.e(TAG + queueName + " dismiss: onStopTask failed", e);
            }
        }
        scheduleProcess();
    }

    /**
     * @return the running task (first, if any) and the waiting tasks, in order
     */
    public synchronized List<TaskInfo> getTasks() {
        List<TaskInfo> tasks = new ArrayList<>();
        if (current != null) {
            tasks.add(current.taskInfo);
        }
        tasks.addAll(pending.values());
        return tasks;
    }

    /**
     * @return the task with this id, running or waiting, or null
     */
    public synchronized TaskInfo getTask(int id) {
        if (current != null && current.taskInfo.getId() == id) {
            return current.taskInfo;
        }
        return pending.get(id);
    }

    public synchronized boolean isEnqueued(int id) {
        return pending.containsKey(id);
    }

    public synchronized boolean isInProgress(int id) {
        return current != null && current.taskInfo.getId() == id;
    }

    /**
     * @return true if the task is waiting and a constraint of the queue holds it back
     */
    public boolean isConstrained(int id) {
        TaskInfo taskInfo;
        synchronized (this) {
            taskInfo = pending.get(id);
        }
        return taskInfo != null && isHeldBack(taskInfo);
    }

    public boolean isTaskEnqueuedOrInProgressOrConstrained(int id) {
        return contains(id);
    }

    public synchronized boolean contains(int id) {
        return pending.containsKey(id) || isInProgress(id);
    }

    /**
     * @return an id no other task of any queue has been given by this method
     */
    public int getUniqueId() {
        synchronized (TaskManager.class) {
            SharedPreferences ids = context.getSharedPreferences(UNIQUE_ID_STORE, Context.MODE_PRIVATE);
            int id = ids.getInt(KEY_NEXT_UNIQUE_ID, FIRST_UNIQUE_ID);
            int next = id == Integer.MAX_VALUE ? FIRST_UNIQUE_ID : id + 1;
            ids.edit().putInt(KEY_NEXT_UNIQUE_ID, next).commit();
            return id;
        }
    }

    /**
     * @return the number of tasks that are waiting, due and not held back by a constraint
     */
    public int sizeActive() {
        long now = System.currentTimeMillis();
        int active = 0;
        for (TaskInfo taskInfo : snapshotPending()) {
            if (taskInfo.getTime() <= now && !isHeldBack(taskInfo)) {
                active++;
            }
        }
        return active;
    }

    /**
     * @return the number of tasks whose worker is running (0 or 1)
     */
    public synchronized int sizeInProgress() {
        return current != null ? 1 : 0;
    }

    /**
     * Re-evaluates the constraints: waiting tasks that are no longer held back run, and a running
     * task that is now held back is told through onTaskRuntimeConstrained.
     */
    public void onTaskConstraintsMightBeChanged() {
        // On the caller's thread: the queue's thread may be busy with the running task.
        checkRunningTaskConstraints();
        scheduleProcess();
    }

    //==============================================================================================
    //  Running
    //==============================================================================================

    private void scheduleProcess() {
        synchronized (this) {
            if (!started || processQueued || executor.isShutdown()) {
                return;
            }
            processQueued = true;
        }
        try {
            executor.execute(this::process);
        } catch (Exception e) {
            Logger.d(TAG + queueName + " scheduleProcess: queue stopped");
        }
    }

    private void process() {
        synchronized (this) {
            processQueued = false;
            if (!started || current != null) {
                return;
            }
        }
        long now = System.currentTimeMillis();
        long nextDue = Long.MAX_VALUE;
        TaskInfo next = null;
        for (TaskInfo taskInfo : snapshotPending()) {
            if (taskInfo.getRetryLogic() != null && taskInfo.getRetryLogic().isDeadlinePassed(now)) {
                Logger.d(TAG + queueName + " task " + taskInfo.getId() + " passed its deadline, removed");
                removeIfPending(taskInfo);
                continue;
            }
            long time = taskInfo.getTime();
            if (time > now) {
                nextDue = Math.min(nextDue, time);
                continue;
            }
            if (isHeldBack(taskInfo)) {
                continue;
            }
            next = taskInfo;
            break;
        }
        if (next == null) {
            if (nextDue != Long.MAX_VALUE) {
                scheduleWakeUp(nextDue - now);
            }
            return;
        }
        Run run;
        synchronized (this) {
            if (current != null || pending.get(next.getId()) != next) {
                scheduleProcess();
                return;
            }
            pending.remove(next.getId());
            run = new Run(next);
            current = run;
        }
        startRun(run);
    }

    private void startRun(Run run) {
        TaskInfo taskInfo = run.taskInfo;
        TaskWorker worker;
        try {
            worker = taskInfo.newActionInstance();
        } catch (Exception | LinkageError e) {
            Logger.e(TAG + queueName + " task " + taskInfo.getId() + ": worker "
                    + taskInfo.getActionClassName() + " cannot be created, task removed", e);
            synchronized (this) {
                if (current == run) {
                    current = null;
                }
                run.ended = true;
                if (!pending.containsKey(taskInfo.getId())) {
                    store.edit().remove(String.valueOf(taskInfo.getId())).apply();
                }
            }
            scheduleProcess();
            return;
        }
        worker.taskManager = this;
        worker.taskInfo = taskInfo;
        worker.runningIn = this;
        synchronized (this) {
            run.worker = worker;
        }
        Logger.d(TAG + queueName + " start task " + taskInfo.getId() + " (" + worker.getClass().getSimpleName()
                + ", retry " + (taskInfo.getRetryLogic() != null ? taskInfo.getRetryLogic().getNumRetries() : 0) + ")");
        boolean stillWorking;
        try {
            stillWorking = worker.onStartTask(this, taskInfo);
        } catch (Exception e) {
            Logger.e(TAG + queueName + " task " + taskInfo.getId() + " failed in onStartTask", e);
            onJobDone(worker, true);
            return;
        }
        // A worker that returns false has finished; if it did not say so, its work counts as done.
        if (!stillWorking) {
            boolean open;
            synchronized (this) {
                open = current == run && !run.ended;
            }
            if (open) {
                Logger.d(TAG + queueName + " task " + taskInfo.getId() + " returned without jobDone");
                onJobDone(worker, false);
            }
        }
    }

    /**
     * Ends the run of the worker: on success the task leaves the queue (or is posted again after
     * its repeat interval) and the next task of its TaskSet starts (unless the worker started it
     * already); on failure it is posted again after its retry delay while its retry logic allows,
     * else the worker hears onMaxRetriesReached.
     * @return true if the task will be run again because of the failure
     */
    boolean onJobDone(TaskWorker worker, boolean isFailed) {
        TaskInfo taskInfo;
        boolean retry = false;
        boolean maxRetriesReached = false;
        synchronized (this) {
            if (current == null || current.worker != worker || current.ended) {
                return false;
            }
            current.ended = true;
            taskInfo = current.taskInfo;
            current = null;
            boolean replaced = pending.containsKey(taskInfo.getId());
            TaskRetryLogic retryLogic = taskInfo.getRetryLogic();
            long now = System.currentTimeMillis();
            boolean deadlinePassed = retryLogic != null && retryLogic.isDeadlinePassed(now);
            if (!isFailed) {
                long repeat = taskInfo.getRepeatInterval();
                if (repeat > 0 && !deadlinePassed && !replaced) {
                    if (retryLogic != null) {
                        retryLogic.setNumRetries(0);
                    }
                    taskInfo.setDelay(repeat);
                    pending.put(taskInfo.getId(), taskInfo);
                    persist(taskInfo);
                } else if (!replaced) {
                    store.edit().remove(String.valueOf(taskInfo.getId())).apply();
                }
            } else if (retryLogic != null && retryLogic.canRetry() && !deadlinePassed) {
                retry = true;
                if (!replaced) {
                    int retryNumber = Math.max(retryLogic.getNumRetries(), 0) + 1;
                    retryLogic.setNumRetries(retryNumber);
                    taskInfo.setDelay(retryLogic.getRetryDelayMillis(retryNumber));
                    pending.put(taskInfo.getId(), taskInfo);
                    persist(taskInfo);
                }
            } else {
                maxRetriesReached = true;
                if (!replaced) {
                    store.edit().remove(String.valueOf(taskInfo.getId())).apply();
                }
            }
        }
        Logger.d(TAG + queueName + " task " + taskInfo.getId() + " done, failed=" + isFailed + ", retry=" + retry);
        if (maxRetriesReached) {
            try {
                worker.onMaxRetriesReached(taskInfo);
            } catch (Exception e) {
                Logger.e(TAG + queueName + " onMaxRetriesReached failed", e);
            }
        }
        if (!isFailed) {
            TaskSet taskSet = TaskSet.fromAttributes(taskInfo.getAttributes());
            if (taskSet != null) {
                taskSet.startNextTask(taskInfo.getAttributes());
            }
        }
        scheduleProcess();
        return retry;
    }

    private void checkRunningTaskConstraints() {
        Run run;
        synchronized (this) {
            run = current;
        }
        if (run == null || run.worker == null || !isHeldBack(run.taskInfo)) {
            return;
        }
        boolean runAgain;
        try {
            runAgain = run.worker.onTaskRuntimeConstrained(this, run.taskInfo);
        } catch (Exception e) {
            Logger.e(TAG + queueName + " onTaskRuntimeConstrained failed", e);
            runAgain = false;
        }
        synchronized (this) {
            if (current != run || run.ended) {
                return;
            }
            run.ended = true;
            current = null;
            int id = run.taskInfo.getId();
            if (runAgain && !pending.containsKey(id)) {
                pending.put(id, run.taskInfo);
                persist(run.taskInfo);
            } else if (!pending.containsKey(id)) {
                store.edit().remove(String.valueOf(id)).apply();
            }
        }
        Logger.d(TAG + queueName + " task " + run.taskInfo.getId() + " stopped by a constraint, runs again: " + runAgain);
        scheduleProcess();
    }

    private boolean isHeldBack(TaskInfo taskInfo) {
        for (TaskConstraint constraint : constraints) {
            try {
                if (constraint.shouldBeConstrained(taskInfo)) {
                    return true;
                }
            } catch (Exception e) {
                Logger.e(TAG + queueName + " constraint " + constraint.getClass().getSimpleName()
                        + " failed for task " + taskInfo.getId(), e);
                return true;
            }
        }
        return false;
    }

    private synchronized void scheduleWakeUp(long delayMillis) {
        if (wakeUp != null) {
            wakeUp.cancel(false);
        }
        try {
            wakeUp = executor.schedule(this::scheduleProcess, Math.max(delayMillis, 1L), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.d(TAG + queueName + " scheduleWakeUp: queue stopped");
        }
    }

    private synchronized List<TaskInfo> snapshotPending() {
        return new ArrayList<>(pending.values());
    }

    private synchronized void removeIfPending(TaskInfo taskInfo) {
        if (pending.get(taskInfo.getId()) == taskInfo) {
            pending.remove(taskInfo.getId());
            store.edit().remove(String.valueOf(taskInfo.getId())).apply();
        }
    }

    //==============================================================================================
    //  Store
    //==============================================================================================

    private void persist(TaskInfo taskInfo) {
        String json = taskInfo.taskInfoToJsonString();
        if (json != null && !json.isEmpty()) {
            store.edit().putString(String.valueOf(taskInfo.getId()), json).apply();
        }
    }

    private void loadStoredTasks() {
        List<TaskInfo> loaded = new ArrayList<>();
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                editor.remove(entry.getKey());
                continue;
            }
            String json = (String) entry.getValue();
            TaskInfo taskInfo = null;
            String recovered = TaskInfo.tryRecoverOldMinifiedFields(gson, json);
            if (recovered != null) {
                taskInfo = TaskInfo.parse(gson, recovered);
            }
            if (taskInfo == null) {
                taskInfo = TaskInfo.parse(gson, json);
            }
            if (taskInfo == null) {
                Logger.e(TAG + queueName + " stored task " + entry.getKey() + " cannot be read, removed");
                editor.remove(entry.getKey());
            } else {
                loaded.add(taskInfo);
                if (recovered != null || !entry.getKey().equals(String.valueOf(taskInfo.getId()))) {
                    editor.remove(entry.getKey());
                    editor.putString(String.valueOf(taskInfo.getId()), taskInfo.taskInfoToJsonString());
                }
            }
        }
        editor.apply();
        loaded.sort((a, b) -> Long.compare(a.getInitializedTime(), b.getInitializedTime()));
        synchronized (this) {
            for (TaskInfo taskInfo : loaded) {
                pending.put(taskInfo.getId(), taskInfo);
            }
        }
        if (!loaded.isEmpty()) {
            Logger.d(TAG + queueName + " loaded " + loaded.size() + " stored tasks");
        }
    }
}
