package com.welsavel.ignite.location;

import android.location.Location;

/**
 * Receives the result of a location lookup: the location found, or null when none was found in
 * time.
 */
public interface LocationChangedCallback {
    void onLocationChanged(Location location);
}
