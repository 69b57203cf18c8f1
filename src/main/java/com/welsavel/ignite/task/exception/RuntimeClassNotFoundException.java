package com.welsavel.ignite.task.exception;

/** Unchecked wrapper of a ClassNotFoundException raised while a task's worker class is loaded. */
public class RuntimeClassNotFoundException extends RuntimeException {
    public RuntimeClassNotFoundException(ClassNotFoundException cause) {
        super(cause.getMessage(), cause);
    }
}
