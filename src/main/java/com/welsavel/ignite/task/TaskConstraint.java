package com.welsavel.ignite.task;

import com.welsavel.ignite.helper.UniqueWorkQueue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A condition that holds tasks of a queue back. The TaskManagers created with this constraint
 * ask {@link #shouldBeConstrained} before they start a task; a subclass calls
 * {@link #postConstraintMightBeChanged()} when its condition may have changed, and the managers
 * then look at their tasks again (on the constraint's work queue, so the caller is not held).
 */
public abstract class TaskConstraint {

    private final UniqueWorkQueue uniqueWorkQueue;
    private final List<TaskManager> taskManagers = new CopyOnWriteArrayList<>();

    public TaskConstraint(UniqueWorkQueue uniqueWorkQueue) {
        this.uniqueWorkQueue = uniqueWorkQueue;
    }

    /**
     * @return true while the task must not start
     */
    public abstract boolean shouldBeConstrained(TaskInfo taskInfo);

    protected void postConstraintMightBeChanged() {
        Runnable notifyManagers = () -> {
            for (TaskManager taskManager : taskManagers) {
                taskManager.onTaskConstraintsMightBeChanged();
            }
        };
        if (uniqueWorkQueue != null) {
            uniqueWorkQueue.run(System.identityHashCode(this), notifyManagers);
        } else {
            notifyManagers.run();
        }
    }

    void addTaskManager(TaskManager taskManager) {
        if (!taskManagers.contains(taskManager)) {
            taskManagers.add(taskManager);
        }
    }

    void removeTaskManager(TaskManager taskManager) {
        taskManagers.remove(taskManager);
    }
}
