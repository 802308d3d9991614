/*
 * Builds its three wheels once in init from the Builder's settings, and setDays keeps the day
 * wheel in step with the year and month wheels. The wheels hold only labels, and values are worked
 * out from indexes: year is minYear + index, month is index + 1 and day is index + 1. A caller
 * configures a Builder, calls build, then showPopWin to anchor the popup at the bottom of an
 * activity's window. Confirm reads the three indexes, dismisses the popup and only then calls the
 * listener.
 */
package com.melrolix.miniso.datepicker

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.WheelView
import java.util.Calendar
import java.util.Locale

/**
 * A bottom popup with year, month and day wheels. Confirm hands the picked date to the listener,
 * the month 1-based, with dateDesc as "yyyy-MM-dd".
 */
class DatePickerPopWin private constructor(private val builder: Builder) : PopupWindow(builder.context) {

    /**
     * A fun interface, so a Kotlin lambda can be passed as the listener.
     */
    fun interface OnDatePickedListener {
        fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String)
    }

    private val yearView: WheelView
    private val monthView: WheelView
    private val dayView: WheelView
    /**
     * Read when the popup is built; the year wheel ends here, so years after the current one can't
     * be picked.
     */
    private val maxYear = Calendar.getInstance().get(Calendar.YEAR)

    init {
        // Inflated without a parent, so the root's layout params are not used; the popup's width
        // and height are set at the end of init.
        val view = LayoutInflater.from(builder.context).inflate(R.layout.layout_date_picker, null)
        yearView = view.findViewById(R.id.pickerYear)
        monthView = view.findViewById(R.id.pickerMonth)
        dayView = view.findViewById(R.id.pickerDay)
        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        val btnConfirm = view.findViewById<TextView>(R.id.btnConfirm)
        btnCancel.text = builder.textCancel
        btnConfirm.text = builder.textConfirm
        btnCancel.setTextColor(builder.colorCancel)
        btnConfirm.setTextColor(builder.colorConfirm)
        for (button in listOf(btnCancel, btnConfirm)) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.btnTextSize.toFloat())
            builder.btnTypeface?.let { button.typeface = it }
        }
        for (wheel in listOf(yearView, monthView, dayView)) {
            wheel.textSizeSp = builder.viewTextSize.toFloat()
            wheel.typeface = builder.viewTypeface
        }

        // The preset is "y-M-d"; without one the picker opens on today.
        val preset = builder.dateChose.split("-").mapNotNull { it.trim().toIntOrNull() }
        val today = Calendar.getInstance()
        val year = if (preset.size == 3) preset[0] else today.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, hence the + 1 to match the 1-based preset month.
        val month = if (preset.size == 3) preset[1] else today.get(Calendar.MONTH) + 1
        val day = if (preset.size == 3) preset[2] else today.get(Calendar.DAY_OF_MONTH)

        // The year at index i is minYear + i; with minYear 1900, the year 1990 sits at index 90.
        yearView.setItems((builder.minYear..maxYear).map { it.toString() })
        monthView.setItems((1..12).map { String.format(Locale.ENGLISH, "%02d", it) })
        // Year and month are selected before setDays, because setDays reads both wheels to size
        // the day list.
        yearView.setSeletion(year - builder.minYear)
        monthView.setSeletion(month - 1)
        setDays()
        // The day is selected only after setDays has filled the wheel for the preset month.
        dayView.setSeletion(day - 1)
        // Changing the year or month re-counts the days; the day wheel has no handler because
        // changing it affects nothing else.
        yearView.onSelected = { setDays() }
        monthView.onSelected = { setDays() }

        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            // With minYear 1900, indexes 90, 4 and 6 give 1990, 5 and 7, and dateDesc becomes
            // "1990-05-07".
            val pickedYear = builder.minYear + yearView.seletedIndex
            val pickedMonth = monthView.seletedIndex + 1
            val pickedDay = dayView.seletedIndex + 1
            dismiss()
            builder.listener.onDatePickCompleted(
                pickedYear, pickedMonth, pickedDay,
                String.format(Locale.ENGLISH, "%d-%02d-%02d", pickedYear, pickedMonth, pickedDay)
            )
        }

        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and touchable outside, so a tap outside the popup can dismiss it without a
        // choice.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    /** Fills the day wheel with the days of the picked month, keeping the day where it fits. */
    private fun setDays() {
        val calendar = Calendar.getInstance()
        // clear() drops the current time fields, so only year, month and day 1 are set; the month
        // index is already 0-based, as Calendar expects.
        calendar.clear()
        calendar.set(builder.minYear + yearView.seletedIndex, monthView.seletedIndex, 1)
        // For example, February gives 29 days in 2000 and 28 days in 1900.
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val selected = dayView.seletedIndex
        dayView.setItems((1..days).map { String.format(Locale.ENGLISH, "%02d", it) })
        // The old day is kept where it fits and clamped where it doesn't: day 31 (index 30) moved
        // to a 28-day February becomes index 27, day 28.
        dayView.setSeletion(minOf(selected, days - 1))
    }

    fun showPopWin(activity: Activity) {
        // Anchored to the activity's decor view at the bottom edge with no offset.
        showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Every setting has a default; only the context and the listener must be supplied.
     */
    class Builder(val context: Context, val listener: OnDatePickedListener) {
        var textConfirm = "Confirm"
        var textCancel = "Cancel"
        var viewTextSize = 16
        var viewTypeface: Typeface? = null
        var btnTextSize = 16
        var btnTypeface: Typeface? = null
        var colorCancel = Color.GRAY
        var colorConfirm = Color.BLACK
        var minYear = 1900
        /**
         * Empty by default, which makes the picker open on today's date.
         */
        var dateChose = ""

        fun textConfirm(text: String) = apply { textConfirm = text }
        fun textCancel(text: String) = apply { textCancel = text }
        fun viewTextSize(size: Int) = apply { viewTextSize = size }
        fun viewTypeFace(typeface: Typeface?) = apply { viewTypeface = typeface }
        fun btnTextSize(size: Int) = apply { btnTextSize = size }
        fun btnTypeface(typeface: Typeface?) = apply { btnTypeface = typeface }
        fun colorCancel(color: Int) = apply { colorCancel = color }
        fun colorConfirm(color: Int) = apply { colorConfirm = color }
        fun minYear(year: Int) = apply { minYear = year }
        fun dateChose(date: String) = apply { dateChose = date }
        fun build() = DatePickerPopWin(this)
    }
}
