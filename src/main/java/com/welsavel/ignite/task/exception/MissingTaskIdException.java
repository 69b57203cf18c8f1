package com.welsavel.ignite.task.exception;

/** Thrown when a TaskInfo is built without a required part. */
public class MissingTaskIdException extends IllegalStateException {
    public MissingTaskIdException(String message) {
        super(message);
    }
}
