/*
 * Checked exception that carries a message and a retry flag; the one-argument constructor leaves
 * the flag false.
 */
package com.welsavel.ignite.network;

public class DownloaderException extends Exception{

    public boolean retry;

    public DownloaderException(String message){
        this(message, false);
    }

    public DownloaderException(String message, boolean retry){
        super(message);
        this.retry = retry;
    }

    public boolean isRetry(){
        return retry;
    }
}
