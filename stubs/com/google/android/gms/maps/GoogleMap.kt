// Stand-in for the Maps SDK's GoogleMap (a map renderer, not rebuilt): it keeps the camera, the
// padding, the markers and the my-location settings that the app gives it, and draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    var isMyLocationEnabled: Boolean = false

    private val markers = ArrayList<MarkerOptions>()
    private val padding = IntArray(4)
    private var myLocationButtonClickListener: OnMyLocationButtonClickListener? = null

    fun interface OnMyLocationButtonClickListener {
        fun onMyLocationButtonClick(): Boolean
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding[0] = left
        padding[1] = top
        padding[2] = right
        padding[3] = bottom
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }

    fun clear() {
        markers.clear()
    }

    fun addMarker(options: MarkerOptions) {
        markers.add(options)
    }

    fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener?) {
        myLocationButtonClickListener = listener
    }
}
