/*
 * Runs LocationHelper against Robolectric's shadow LocationManager. The first test uses a direct
 * lookup, which returns null without coarse permission and returns the latest network fix once the
 * permission is granted. The second uses a callback search, which delivers the first fix once or
 * delivers null after MAXIMUM_LOCATION_SEARCH_TIME_SECONDS.
 */
package com.welsavel.ignite.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationLookupTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Builds a network-provider fix at the given coordinates, stamped with the current time.
     */
    private fun fix(lat: Double, lon: Double) = Location(LocationManager.NETWORK_PROVIDER).apply {
        latitude = lat
        longitude = lon
        time = System.currentTimeMillis()
    }

    @Test
    fun cachedNetworkFixIsReturnedWhenCoarsePermissionIsGranted() {
        val helper = LocationHelper(app)
        assertNull(helper.retrieveLocationIfAvailable()) // no permission: no lookup at all

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The simulated fix becomes the provider's latest location, which the next lookup returns.
        shadowOf(locationManager).simulateLocation(fix(48.85, 2.35))

        val location = helper.retrieveLocationIfAvailable()
        // A delta of 0.0 requires exactly the latitude that was simulated.
        assertEquals(48.85, location!!.latitude, 0.0)
    }

    @Test
    fun searchEndsWithTheFirstFixOrWithNullAfterTheTimeout() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val results = mutableListOf<Location?>()

        val first = LocationHelper(app)
        first.requestLocationUpdates { results.add(it) }
        shadowOf(locationManager).simulateLocation(fix(40.0, -3.7))
        // Idling the main looper delivers the pending fix to the callback.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(40.0, results.single()!!.latitude, 0.0)
        // The listener is gone: a later fix is not delivered again.
        shadowOf(locationManager).simulateLocation(fix(41.0, -3.7))
        // Idling past the search limit (limit + 1 seconds) shows that the timeout adds no second
        // result after a fix has ended the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(LocationHelper.MAXIMUM_LOCATION_SEARCH_TIME_SECONDS + 1L))
        assertEquals(1, results.size)

        // A fresh helper with no fix simulated: after the limit plus one second its callback gets
        // null, so results reaches 2 entries, the second of them null.
        val second = LocationHelper(app)
        second.requestLocationUpdates { results.add(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(LocationHelper.MAXIMUM_LOCATION_SEARCH_TIME_SECONDS + 1L))
        assertEquals(2, results.size)
        assertNull(results[1])
    }
}
