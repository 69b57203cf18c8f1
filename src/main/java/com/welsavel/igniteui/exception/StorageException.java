package com.welsavel.igniteui.exception;

/**
 * The device has not enough free storage for the apps to be installed.
 */
public class StorageException extends Exception {

    public StorageException() {
        super("Not enough free storage for the selected apps");
    }
}
