/*
 * Gets a one-time device position without blocking. The constructor keeps the enabled providers,
 * copies any last known fix into latitude and longitude, and otherwise subscribes to updates on
 * the main looper. onLocationChanged stores the first fix and unsubscribes. Callers therefore read
 * the fields later and may still find 0.0 there.
 */
package com.melrolix.miniso.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Reads the providers' state and the last known position when created; without one it waits for
 * the next fix. latitude and longitude stay 0.0 until a position is known.
 */
class GPSTracker(context: Context) : LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var canGetLocation = false
    var latitude = 0.0
        private set
    var longitude = 0.0
        private set

    init {
        val providers = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .filter { locationManager.allProviders.contains(it) && locationManager.isProviderEnabled(it) }
        // True when at least one of the network and GPS providers exists and is enabled, even
        // without a location permission.
        canGetLocation = providers.isNotEmpty()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                // Providers are visited network first, then GPS, so when both have a last fix the
                // GPS one overwrites the network one.
                for (provider in providers) {
                    locationManager.getLastKnownLocation(provider)?.let {
                        latitude = it.latitude
                        longitude = it.longitude
                    }
                }
                // A stored fix lying exactly at 0,0 counts as no fix here. Updates come from the
                // first enabled provider, which is network when it is on, with zero minimum time
                // and distance.
                if (latitude == 0.0 && longitude == 0.0 && providers.isNotEmpty()) {
                    locationManager.requestLocationUpdates(providers[0], 0L, 0f, this, Looper.getMainLooper())
                }
            } catch (e: SecurityException) {
            }
        }
    }

    fun canGetLocation(): Boolean = canGetLocation

    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        // Removing the listener after the first callback keeps this a single fix rather than
        // continuous tracking.
        locationManager.removeUpdates(this)
    }
}
