// Stand-in for the Maps SDK's CameraUpdate: a camera move for GoogleMap.moveCamera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val position: CameraPosition)
