package com.welsavel.ignite.task.exception;

/** Thrown when a TaskInfo is built without a required part. */
public class MissingTaskRetryLogicException extends IllegalStateException {
    public MissingTaskRetryLogicException(String message) {
        super(message);
    }
}
