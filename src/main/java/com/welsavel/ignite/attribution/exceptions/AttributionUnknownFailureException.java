package com.welsavel.ignite.attribution.exceptions;

/** Attribution failure that is neither retried nor reclicked. */
public class AttributionUnknownFailureException extends AttributionException {
    public AttributionUnknownFailureException(String message) {
        super(message);
    }
}
