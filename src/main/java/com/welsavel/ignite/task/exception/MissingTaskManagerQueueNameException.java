package com.welsavel.ignite.task.exception;

/** Thrown when a TaskInfo is built without a required part. */
public class MissingTaskManagerQueueNameException extends IllegalStateException {
    public MissingTaskManagerQueueNameException(String message) {
        super(message);
    }
}
