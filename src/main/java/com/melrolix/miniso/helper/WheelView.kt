/*
 * Holds its rows in a vertical LinearLayout inside the ScrollView, with a blank row at each end,
 * and treats the scroll position as the selection. setItems rebuilds the rows and selects index 0.
 * setSeletion clamps the index, recolors the rows, scrolls that row to the middle and calls
 * onSelected. Lifting a finger schedules settle, which rounds the scroll offset to the nearest row
 * and selects it.
 */
package com.melrolix.miniso.helper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A scrolling picker showing three rows; the middle one is the selection. It settles on the
 * nearest row after a fling, and a tap on a row selects it.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val container = LinearLayout(context)
    private val items = ArrayList<String>()
    /**
     * 40 dp in pixels, for example 120 at density 3; the row height, the scroll step and a third
     * of the view height all use it.
     */
    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    var seletedIndex = 0
        private set
    /** Called with the new index whenever the selection changes. */
    var onSelected: ((Int) -> Unit)? = null
    var textSizeSp = 16f
    var typeface: Typeface? = null

    private val settle = Runnable {
        // Adding half a row rounds to the nearest row: with 120 px rows, scrollY 170 gives (170 +
        // 60) / 120 = 1, and scrollY 50 gives 0.
        val index = (scrollY + itemHeight / 2) / itemHeight
        setSeletion(index)
    }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        container.orientation = LinearLayout.VERTICAL
        addView(container)
    }

    fun setItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        container.removeAllViews()
        // One blank row above and below, so the first and last items can sit in the middle.
        container.addView(row("", -1))
        items.forEachIndexed { index, item -> container.addView(row(item, index)) }
        container.addView(row("", -1))
        // Selecting 0 here resets the scroll and already fires onSelected once for the new list.
        setSeletion(0)
    }

    fun setSeletion(index: Int) {
        if (items.isEmpty()) return
        // Out-of-range indexes are clamped, so -1 picks the first item and a too-large index picks
        // the last.
        seletedIndex = index.coerceIn(0, items.size - 1)
        // Child i + 1 holds item i because child 0 is the blank top row.
        for (i in items.indices) {
            (container.getChildAt(i + 1) as TextView).setTextColor(if (i == seletedIndex) Color.BLACK else Color.GRAY)
        }
        // Because of the blank top row, scrolling down i rows puts item i in the middle of the
        // three visible rows.
        post { smoothScrollTo(0, seletedIndex * itemHeight) }
        // Fires on every call, even when the index is unchanged.
        onSelected?.invoke(seletedIndex)
    }

    private fun row(text: String, index: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        // textSizeSp and typeface are read only while rows are built, so changes made after
        // setItems show only at the next setItems.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        typeface?.let { view.typeface = it }
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
        if (index >= 0) view.setOnClickListener { setSeletion(index) }
        return view
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly three rows, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // Each lift or cancel restarts the 300 ms delay, so only the last one settles the
            // wheel.
            removeCallbacks(settle)
            postDelayed(settle, 300)
        }
        return super.onTouchEvent(ev)
    }
}
