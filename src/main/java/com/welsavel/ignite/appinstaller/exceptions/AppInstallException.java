package com.welsavel.ignite.appinstaller.exceptions;

/** The package installer refused or failed to install an app. */
public class AppInstallException extends Exception {

    private final int statusCode;

    public AppInstallException(String message) {
        this(message, 0);
    }

    public AppInstallException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /** The installer's status code (PackageInstaller.STATUS_*), 0 when unknown. */
    public int getStatusCode() {
        return statusCode;
    }
}
