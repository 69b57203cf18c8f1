package com.welsavel.ignite.task.exception;

/** Thrown when a TaskInfo is built without a required part. */
public class MissingTaskWorkerClassnameException extends IllegalStateException {
    public MissingTaskWorkerClassnameException(String message) {
        super(message);
    }
}
