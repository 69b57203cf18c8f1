package com.welsavel.ignite.attribution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of one attribution click: the install referrer it ended with (null if none) and
 * what was learned on the way (see {@link AttributionWebViewClient} for the keys).
 */
public class AttributionResult {

    @Nullable
    private String referrer;

    @NonNull
    private final Map<String, Object> metadata;

    public AttributionResult() {
        this(null, new HashMap<>());
    }

    public AttributionResult(@Nullable String referrer, @NonNull Map<String, Object> metadata) {
        this.referrer = referrer;
        this.metadata = new HashMap<>(metadata);
    }

    @Nullable
    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(@Nullable String referrer) {
        this.referrer = referrer;
    }

    @NonNull
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "AttributionResult{referrer=" + referrer + ", metadata=" + metadata + "}";
    }
}
