/*
 * Gives every grid position a span size of 1, one cell each.
 */
package com.melrolix.miniso.home.fragment

import androidx.recyclerview.widget.GridLayoutManager

class HomeFragmentSpanSizeLookup(): GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
      return 1
    }
}
