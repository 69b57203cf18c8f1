/*
 * Each heartbeat run starts the engine and queues a PrerequisitesChecker task under a fixed id,
 * tagged with the heartbeat trigger source, unless a task with that id is already queued. It then
 * schedules the next heartbeat from the interval HeartbeatUtils stored.
 */
package com.welsavel.ignite.jobs.heartbeat;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.generic.PrerequisitesChecker;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;

/**
 * Runs the heartbeat: posts the prerequisites check (which checks the version in with the
 * backend) and schedules the next heartbeat.
 */
public class HeartbeatJobService extends JobService {

    public static final int PREREQUISITES_TASK_ID = 900003;
    public static final String TRIGGER_SOURCE_HEARTBEAT = "heartbeat";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d("[HeartbeatJobService] heartbeat");
        IgniteController controller = Ignite.init(getApplicationContext());
        TaskManager taskManager = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS);
        // The fixed id and the contains check keep overlapping heartbeats from queueing two
        // checks. With no task manager, the check is skipped but the next heartbeat is still
        // scheduled.
        if (taskManager != null && !taskManager.contains(PREREQUISITES_TASK_ID)) {
            TaskInfo check = new TaskInfo(PREREQUISITES_TASK_ID, PrerequisitesChecker.class);
            check.getAttributes().setTriggerSource(TRIGGER_SOURCE_HEARTBEAT);
            taskManager.post(check);
        }
        // scheduleHeartbeat only logs and returns when no positive interval has been stored, so
        // the chain stops until one is stored.
        HeartbeatUtils.INSTANCE.scheduleHeartbeat(controller.getContext());
        // The check runs on the task queue, so the job is done when this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
