// Stand-in for the Maps SDK's MarkerOptions: where a marker goes.
package com.google.android.gms.maps.model

class MarkerOptions {

    internal var position: LatLng? = null

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }
}
