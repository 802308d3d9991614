package com.melrolix.miniso.helper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.SupportMapFragment

/**
 * The map fragment with its view inside a TouchableWrapper, so drags reach the activity.
 */
class MySupportMapFragment : SupportMapFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val originalContentView = super.onCreateView(inflater, container, savedInstanceState)
        val touchView = TouchableWrapper(requireActivity())
        originalContentView?.let { touchView.addView(it) }
        return touchView
    }
}
