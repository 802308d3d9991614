// Stand-in for the Maps SDK's LatLng: a point in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
