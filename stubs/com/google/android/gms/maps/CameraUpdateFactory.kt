// Stand-in for the Maps SDK's CameraUpdateFactory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate {
        // Needs no map initialisation, unlike the SDK, which throws.
        return CameraUpdate(CameraPosition(latLng, zoom))
    }
}
