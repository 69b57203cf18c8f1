package com.welsavel.ignite.attribution.exceptions;

/** Attribution failure that is neither retried nor reclicked. */
public class AttributionMissingPackageNameException extends AttributionException {
    public AttributionMissingPackageNameException(String message) {
        super(message);
    }
}
