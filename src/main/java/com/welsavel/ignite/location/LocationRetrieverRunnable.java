/*
 * Runs on a Looper thread and supplies one location through a latch. It uses the network
 * provider's cached fix when there is one; otherwise it starts a LocationHelper search whose
 * callback stores the result. Any exception stores null. The caller awaits the latch and then
 * reads getLocation.
 */
package com.welsavel.ignite.location;

import android.content.Context;
import android.location.Location;

import com.welsavel.ignite.logger.Logger;

import java.util.concurrent.CountDownLatch;

public class LocationRetrieverRunnable implements Runnable {
	public static final String LOG_PREFIX = "[" + LocationRetrieverRunnable.class.getSimpleName() + "] ";

	public final Context context;
	public final CountDownLatch latch;
	/**
	 * This can be injected through setLocationHelper before run(); otherwise run() creates one
	 * from the context.
	 */
	public LocationHelper locationHelper;
	public LocationChangedCallback callback;
	public Location location;

	public LocationRetrieverRunnable(Context context, CountDownLatch latch) {
		this.context = context;
		this.latch = latch;

		this.callback = new LocationChangedCallback() {
			@Override
			public void onLocationChanged(Location location) {
				Logger.d(getLogPrefix() + " location received: " + location);
				deliverLocation(LocationRetrieverRunnable.this, location);
			}
		};
	}

	public static void deliverLocation(LocationRetrieverRunnable locationRetrieverRunnable, Location location) {
		locationRetrieverRunnable.storeLocationAndRelease(location);
	}

	public void setLocationHelper(LocationHelper locationHelper) {
		this.locationHelper = locationHelper;
	}

	public final void storeLocationAndRelease(Location location) {
	    // The location is stored before countDown, so a thread returning from await on the latch
	    // sees it.
	    this.location = location;
	    latch.countDown();
    }

	@Override
	public void run() {
		if (locationHelper == null) {
			locationHelper = new LocationHelper(context);
		}

		try {
			Location location = locationHelper.getLastKnownLocation();
			if (location != null) {
				Logger.d(LOG_PREFIX + " location was already cached: " + location);
				storeLocationAndRelease(location);
			} else {
				locationHelper.requestLocationUpdates(callback);
			}
		} catch (Exception e) {
			Logger.d("Exception thrown while trying to retrieve a location.", e);
			// Releasing the latch on failure spares the waiting caller from blocking for its full
			// timeout.
			storeLocationAndRelease(null);
		}
	}

	public LocationChangedCallback getLocationChangedCallback() {
		return callback;
	}

	public Location getLocation() {
		return location;
	}

	public static String getLogPrefix() {
		return LOG_PREFIX;
	}
}
