/*
 * A bottom navigation view that, after every layout pass, reapplies Global's regular and bold
 * typefaces to each item's small and large labels, and in non-English mode gives both labels the
 * same size.
 */
package com.melrolix.miniso.helper

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.BaselineLayout
import com.melrolix.miniso.R

class ExtendedBottomNavigationView(context: Context, attrs: AttributeSet) : BottomNavigationView(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Labels are found by child position: child 0 is the menu, and child 1 of each item is a
        // BaselineLayout holding the small then the large label; any other structure makes these
        // casts throw ClassCastException.
        val menuView = getChildAt(0) as ViewGroup
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            // Second child of each item holds the small and large labels
            val baselineLayout = item.getChildAt(1) as BaselineLayout
            val smallLabel = baselineLayout.getChildAt(0) as TextView
            val largeLabel = baselineLayout.getChildAt(1) as TextView
            smallLabel.typeface = Global.fontRegular
            largeLabel.typeface = Global.fontBold
            if(!Global.isEnglishLanguage(context)){
                // Requires the view's context to be an Activity, or the cast throws.
                smallLabel.textSize = Global.setFontSize(context as Activity, context.resources.getDimension(R.dimen._7sdp))
                largeLabel.textSize = Global.setFontSize(context as Activity, context.resources.getDimension(R.dimen._7sdp))
            }
        }
    }
}
