package com.welsavel.ignite.attribution;

import androidx.annotation.NonNull;

import com.welsavel.ignite.attribution.exceptions.AttributionException;

import java.util.HashMap;
import java.util.Map;

/**
 * What an {@link AttributionWebViewClient} tells about the click it follows: the referrer the click
 * ended with, or why it failed. The client hands over what it learned on the way (the URLs it went
 * through, the MMP URLs among them, the time it took) through {@link #setMetadata(Map)} before it
 * reports the outcome.
 */
public abstract class AttributionCallback {

    protected Map<String, Object> metadata = new HashMap<>();

    public AttributionCallback() {
    }

    public abstract void onSuccess(@NonNull String referrer);

    public abstract void onFail(@NonNull AttributionException e);

    public void setMetadata(@NonNull Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    @NonNull
    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
