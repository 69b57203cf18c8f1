package com.welsavel.ignite.helper;

/** The work could not be done because no allowed network is connected. */
public class ConnectivityDownException extends Exception {
    public ConnectivityDownException(String message) {
        super(message);
    }
}
