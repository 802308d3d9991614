// Stand-in for the Maps SDK's CameraPosition: the point at the centre of the map and the zoom.
package com.google.android.gms.maps.model

class CameraPosition internal constructor(val target: LatLng, internal val zoom: Float)
