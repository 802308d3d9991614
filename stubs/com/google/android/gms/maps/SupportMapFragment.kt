// Stand-in for the Maps SDK's SupportMapFragment (an androidx Fragment; the map renderer is not
// rebuilt): its view is a plain map-coloured area, and getMapAsync hands the fragment's GoogleMap
// to the callback on the main thread, after the caller returns.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {

    private val map = GoogleMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mapView = FrameLayout(inflater.context)
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF))
        return mapView
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
