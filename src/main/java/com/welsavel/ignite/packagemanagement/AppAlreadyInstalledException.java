package com.welsavel.ignite.packagemanagement;

/** An install was asked for an app that is already installed in the same or a newer version. */
public class AppAlreadyInstalledException extends RuntimeException {
    public AppAlreadyInstalledException(String message) {
        super(message);
    }
}
