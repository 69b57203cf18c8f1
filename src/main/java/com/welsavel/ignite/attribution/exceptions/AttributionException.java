/*
 * Holds a failure's event code, its retry and reclick flags, and optionally the partial
 * AttributionResult gathered before the failure. The shorter constructors chain down to the full
 * one with defaults, so every instance starts with the same fields set.
 */
package com.welsavel.ignite.attribution.exceptions;

import com.welsavel.ignite.attribution.AttributionResult;

/**
 * A failed attribution attempt. The event code is reported with the failure; shouldRetry asks the
 * task manager to run the same task again later, shouldReclick asks for a new click with a delay.
 */
public class AttributionException extends Exception {

    public static final int EVENT_CODE_UNKNOWN = 0;

    private final int eventCode;
    private final boolean shouldRetry;
    private final boolean shouldReclick;
    /**
     * Not final, so a result can be attached after the exception is built; it stays null when none
     * was given.
     */
    private AttributionResult attributionResult;

    /**
     * A message alone gives EVENT_CODE_UNKNOWN with both flags false, so the failure is neither
     * retried nor reclicked.
     */
    public AttributionException(String message) {
        this(message, EVENT_CODE_UNKNOWN, false, false);
    }

    public AttributionException(String message, int eventCode, boolean shouldRetry, boolean shouldReclick) {
        this(message, eventCode, shouldRetry, shouldReclick, null);
    }

    public AttributionException(String message, int eventCode, boolean shouldRetry, boolean shouldReclick,
                                AttributionResult attributionResult) {
        super(message);
        this.eventCode = eventCode;
        this.shouldRetry = shouldRetry;
        this.shouldReclick = shouldReclick;
        this.attributionResult = attributionResult;
    }

    public int getEventCode() {
        return eventCode;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public boolean shouldReclick() {
        return shouldReclick;
    }

    public AttributionResult getAttributionResult() {
        return attributionResult;
    }

    public void setAttributionResult(AttributionResult attributionResult) {
        this.attributionResult = attributionResult;
    }

    @Override
    public String toString() {
        // The attribution result is left out, so logging the exception does not print the gathered
        // URLs.
        return getClass().getSimpleName() + "{eventCode=" + eventCode + ", shouldRetry=" + shouldRetry
                + ", shouldReclick=" + shouldReclick + ", message=" + getMessage() + "}";
    }
}
