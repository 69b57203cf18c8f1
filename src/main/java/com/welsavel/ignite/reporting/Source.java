package com.welsavel.ignite.reporting;

import android.os.Parcelable;

import java.util.Map;

/**
 * Where a reported flow started (a wizard, a reminder, a dynamic delivery...). Its metadata
 * ("lifecycle", "experience", "mechanism") is added to every event reported with it. A Source
 * travels in intents and tasks, so it is Parcelable; {@link SourcesKt#create(Map)} rebuilds one from
 * stored metadata.
 */
public interface Source extends Parcelable {

    Map<String, Object> getMetadata();
}
