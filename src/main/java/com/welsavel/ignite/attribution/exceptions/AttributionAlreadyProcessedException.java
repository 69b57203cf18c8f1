package com.welsavel.ignite.attribution.exceptions;

/** Attribution failure that is neither retried nor reclicked. */
public class AttributionAlreadyProcessedException extends AttributionException {
    public AttributionAlreadyProcessedException(String message) {
        super(message);
    }
}
