package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

/**
 * How often and with which socket timeout a failed thin download is tried again.
 */
public interface RetryPolicy {
    /**
     * Connect and read timeout of the next attempt, in ms.
     */
    int getCurrentTimeout();

    int getCurrentRetryCount();

    float getBackOffMultiplier();

    /**
     * Prepares the next attempt; throws when no attempt is left.
     */
    void retry() throws RetryError;

    /**
     * No attempt left.
     */
    class RetryError extends Exception {
        public RetryError(String message) {
            super(message);
        }
    }
}
