// Stand-in for the Maps SDK's OnMapReadyCallback.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
