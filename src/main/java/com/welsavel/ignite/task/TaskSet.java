package com.welsavel.ignite.task;

import com.google.gson.Gson;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks that run one after the other, each on its own queue: the next task is posted when the one
 * before it ends with success (its worker's jobDone() / jobDone(false)); a task that fails for
 * good ends the set there. A worker may also start the next task itself before it ends
 * ({@link #startNextTask}); the next task is started once either way. The set travels in the
 * attributes of its tasks (key {@link #KEY_TASK_SET}), so it survives a restart of the process
 * with the stored task.
 */
public class TaskSet {

    private static final String TAG = "[" + TaskSet.class.getSimpleName() + "] ";

    public static final String KEY_TASK_SET = "keyTaskSet";

    private static final Gson GSON = new Gson();

    private String name;
    /** Index of the task whose attributes hold this copy of the set. */
    private int index;
    /** True once the task after {@link #index} was started from this copy. */
    private boolean advanced;
    private List<Entry> tasks = new ArrayList<>();

    private static final class Entry {
        String queue;
        String task;
    }

    /**
     * @return the set the task with these attributes belongs to, or null
     */
    public static TaskSet fromAttributes(Attributes attributes) {
        if (attributes == null) {
            return null;
        }
        String json = attributes.getString(KEY_TASK_SET, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, TaskSet.class);
        } catch (Exception e) {
            Logger.e(TAG + "fromAttributes: unreadable task set", e);
            return null;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Posts the task that follows the one with these attributes; nothing happens if it was
     * started already or the set has no further task.
     */
    public void startNextTask(Attributes attributes) {
        synchronized (TaskSet.class) {
            TaskSet stored = fromAttributes(attributes);
            if (stored == null || stored.advanced) {
                return;
            }
            stored.advanced = true;
            attributes.putString(KEY_TASK_SET, GSON.toJson(stored));
            advanced = true;
        }
        startTask(index + 1);
    }

    private void startTask(int taskIndex) {
        if (taskIndex >= tasks.size()) {
            Logger.d(TAG + "\"" + name + "\" finished");
            return;
        }
        Entry entry = tasks.get(taskIndex);
        TaskInfo taskInfo = TaskInfo.parse(GSON, entry.task);
        TaskManager taskManager = TaskManager.getInstance(entry.queue);
        if (taskInfo == null || taskManager == null) {
            Logger.e(TAG + "\"" + name + "\" cannot start task " + taskIndex + " on queue " + entry.queue);
            return;
        }
        TaskSet copy = new TaskSet();
        copy.name = name;
        copy.index = taskIndex;
        copy.tasks = tasks;
        taskInfo.getAttributes().putString(KEY_TASK_SET, GSON.toJson(copy));
        Logger.d(TAG + "\"" + name + "\" starts task " + taskIndex + " (" + taskInfo.getId() + ") on " + entry.queue);
        taskManager.post(taskInfo);
    }

    public static class Builder {
        private final List<TaskInfo.Builder> builders = new ArrayList<>();
        private String taskSetName = "";

        public Builder addTask(TaskInfo.Builder taskBuilder) {
            builders.add(taskBuilder);
            return this;
        }

        public Builder setTaskSetName(String taskSetName) {
            this.taskSetName = taskSetName;
            return this;
        }

        /**
         * Builds every task (ids are assigned now) and posts the first one.
         */
        public TaskSet start() {
            TaskSet taskSet = new TaskSet();
            taskSet.name = taskSetName;
            for (TaskInfo.Builder builder : builders) {
                TaskInfo taskInfo = builder.build();
                // The builders may share one Attributes object, and it may carry the set of the
                // task that started this one: each entry keeps its own copy without it.
                TaskInfo copy = TaskInfo.parse(GSON, taskInfo.taskInfoToJsonString());
                if (copy == null) {
                    throw new IllegalStateException("Task " + taskInfo.getId() + " of set " + taskSetName + " cannot be stored");
                }
                copy.getAttributes().getData().remove(KEY_TASK_SET);
                Entry entry = new Entry();
                entry.queue = builder.getTaskManagerQueue();
                entry.task = copy.taskInfoToJsonString();
                taskSet.tasks.add(entry);
            }
            taskSet.startTask(0);
            return taskSet;
        }
    }
}
