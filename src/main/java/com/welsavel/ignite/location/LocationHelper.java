/*
 * Obtains one coarse location fix from the network provider, ending with either a location or null
 * after a timeout. requestLocationUpdates must run on a Looper thread: it stores the callback,
 * starts a 30-second countdown and registers a listener. Whichever comes first, a non-null
 * location or the countdown finishing, goes through deliverLocation to finish, which cancels the
 * timer, unregisters the listener and hands the result to the callback.
 * retrieveLocationIfAvailable wraps this for blocking callers: it posts a
 * LocationRetrieverRunnable to a new handler thread and waits up to 60 seconds on a latch for its
 * result.
 */
package com.welsavel.ignite.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.welsavel.ignite.logger.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationHelper {
    public static final int MAXIMUM_LOCATION_SEARCH_TIME_SECONDS = 30;

    public static final String LOG_PREFIX = "[" + LocationHelper.class.getSimpleName() + "] ";

	public Context context;
	public LocationListener locationListener;
	public CountDownTimer timeoutTimer;
    public LocationChangedCallback locationCallback;

	public LocationManager locationManager;

    public LocationHelper(Context context) {
	    this.context = context;
	    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationHelper(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public class CoarseLocationChangeListener implements LocationListener {
        public CoarseLocationChangeListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            Logger.d(getLogPrefix() + "CoarseLocationChangeListener.onLocationChanged() Location provided: "
                    + location);

            // A null location is ignored, so the search keeps running until a real fix arrives or
            // the timeout fires.
            if (location == null) {
                return;
            }

            deliverLocation(LocationHelper.this, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.d(getLogPrefix() + "CoarseLocationChangeListener.onStatusChanged(): provider: " + provider
                    + " status: " + status + " with extras: " + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.d(getLogPrefix() + "CoarseLocationChangeListener.onProviderEnabled(): provider: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.d(getLogPrefix() + "CoarseLocationChangeListener.onProviderDisabled(): provider: " + provider);
        }
    }

    /**
     * Cancelling the timer first keeps onFinish from delivering a second, null result after a
     * location has already arrived.
     */
    public final void finish(Location location) {
        synchronized (this) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            if (locationManager != null) {
                if (locationListener != null) {
                    try {
                        locationManager.removeUpdates(locationListener);
                    } catch (SecurityException e) {
                        Logger.d(LOG_PREFIX, e);
                    }
                }
            }

            if (locationCallback != null) {
                locationCallback.onLocationChanged(location);
            }
        }
    }

    public static void deliverLocation(LocationHelper locationHelper, Location location) {
	    locationHelper.finish(location);
    }

	public static boolean appHasCoarseLocationPermission(Context appContext) {
	    return ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

	public void requestLocationUpdates(LocationChangedCallback l) {
		if (l == null) {
			throw new IllegalArgumentException("LocationChangedCallback must not be null.");
		}

		// The CountDownTimer and the looper-less requestLocationUpdates overload both deliver to
		// the calling thread's Looper, so without one neither the timeout nor the updates could
		// arrive.
		if (Looper.myLooper() == null) {
			throw new IllegalStateException("LocationHelper.requestLocationUpdates() must be run on a thread with a Looper so that its callbacks work as intended.");
		}

		locationCallback = l;

		// The total is 30 * 1000L = 30000 ms, ticking every 1000 ms; the L suffix keeps the
		// product a long, and ticks only log.
		timeoutTimer = new CountDownTimer(MAXIMUM_LOCATION_SEARCH_TIME_SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				Logger.d(getLogPrefix() + " CountDownTimer onTick() millis until timeout is reached: " + millisUntilFinished);
			}

			@Override
			public void onFinish() {
				Logger.d(getLogPrefix() + " CountDownTimer onFinish(), canceling location listener.");
				deliverLocation(LocationHelper.this, null);
			}
		};
		timeoutTimer.start();

		locationListener = new CoarseLocationChangeListener();
		// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
		// produces; the first non-null one ends the search through finish.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener);
        Logger.d(LOG_PREFIX + "doUpdateLocationAndRerunIgnite() Registered for location updates, timer started with "
                + MAXIMUM_LOCATION_SEARCH_TIME_SECONDS + " second timeout.");
    }

    public Location retrieveLocationIfAvailable() {
        // Without the coarse permission the method returns null at once and starts no thread.
        if (appHasCoarseLocationPermission(context)) {
            HandlerThread locationThread = new HandlerThread("location_retriever_thread");
            locationThread.start();
	        Handler locationRetrieverHandler = new Handler(locationThread.getLooper());
	        CountDownLatch latch = new CountDownLatch(1);
	        LocationRetrieverRunnable locationRetrieverRunnable = new LocationRetrieverRunnable(context, latch);
	        locationRetrieverHandler.post(locationRetrieverRunnable);
	        try {
	            Logger.d(LOG_PREFIX + " About to wait for location.");
	            // The return value of await is ignored. Normally the latch is released well inside
	            // 60 seconds, either by a location or by the 30-second timeout storing null. If it
	            // is not, getLocation returns whatever has been stored so far.
	            latch.await(60, TimeUnit.SECONDS);
	            Logger.d(LOG_PREFIX + " Finished waiting for location.");
            } catch (InterruptedException e) {
	            // The search is ended on its own thread first, so its listener does not outlive it.
	            locationRetrieverHandler.post(() -> {
		            // This runs behind the retriever on the same looper, so run() has already set
		            // locationHelper by the time it is read.
		            LocationHelper helper = locationRetrieverRunnable.locationHelper;
		            if (helper != null) helper.finish(null);
	            });
	            // quitSafely lets messages already due, including the cleanup posted above, run
	            // before the looper stops.
	            locationThread.quitSafely();
	            return null;
            }

            locationThread.quitSafely();

            return locationRetrieverRunnable.getLocation();
        }

        return null;
    }

    public Location getLastKnownLocation() {
	    // This can return null when the provider has no cached fix; the retriever then falls back
	    // to requesting updates.
	    return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public static String getLogPrefix() {
        return LOG_PREFIX;
    }

    public LocationManager getLocationmanager() {
	    return locationManager;
    }
}
