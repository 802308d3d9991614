/*
 * Shows the options of one filter group taken from a list passed in by the caller, lets the user
 * tick or untick them, and returns the whole list as the activity result. onCreate runs toolbar,
 * field, font, listener and data setup in that order, and setData relies on initializeFields
 * having already read the list and the group index. The list is passed by reference to
 * FilterDetailsAdapter, whose row holders change each option's isSelected in place, so Reset,
 * Apply and Back all see the user's current choices. Apply adds an applyFilter extra of "yes",
 * while Back returns the list without it.
 */
package com.melrolix.miniso.product_listing.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.product_listing.adapter.FilterDetailsAdapter
import com.melrolix.miniso.product_listing.interfaces.UpdateClearTextEvent
import com.melrolix.miniso.product_listing.model.ProductListingAllFilterModel

class FilterDetailActivity : BaseActivity() {

    private var adapterFilterDetail: FilterDetailsAdapter? = null
    /**
     * Index of the filter group whose options are listed; it stays -1 unless the caller sends a
     * selectedPosition extra.
     */
    private var selectedFilterPosition: Int = -1

    /**
     * Filter groups received from the caller; rows edit the options inside it, and this same list,
     * with those edits, is put into the result intent.
     */
    private var arrListFilterDataApi: ArrayList<ProductListingAllFilterModel>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_detail)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        setData()
    }

    private fun initializeToolbar() {

        Global.setBackArrowColor(
            this,
            findViewById(R.id.ivArrow),
            findViewById(R.id.linBackArrow),
            findViewById(R.id.ivToolbarHeader),
            findViewById(R.id.txtToolbarHeader)
        )
        if (intent.hasExtra("strTitle")) {
            findViewById<TextView>(R.id.txtToolbarHeader).text = intent.getStringExtra("strTitle")
        }
        findViewById<TextView>(R.id.txtReset).visibility = View.VISIBLE
    }

    private fun initializeFields() {
        // The index arrives as a string extra and must parse as an Int, otherwise toInt throws
        // NumberFormatException.
        if (intent.hasExtra("selectedPosition")) {
            selectedFilterPosition =
                intent.getStringExtra("selectedPosition")!!.toInt()
        }
        // The safe cast leaves the list null if the extra is missing or is not an ArrayList, and
        // setData then creates no adapter.
        arrListFilterDataApi =
            intent.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>
        findViewById<RecyclerView>(R.id.rvFilterDataList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtReset).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtApply).typeface = Global.fontButton
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.txtReset).setOnClickListener {
            findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.white))
            // Only the shown group's options are cleared: with three options ticked, all three get
            // isSelected false, and other groups keep their choices.
            val size =
                arrListFilterDataApi?.get(selectedFilterPosition)?.options?.size ?: 0
            if (size > 0) {
                for (i in 0 until size) {
                    arrListFilterDataApi?.get(selectedFilterPosition)?.options?.get(i)?.isSelected =
                        false
                }
            }
            // Rows draw their tick from isSelected, so a full rebind is needed to hide ticks that
            // were on screen.
            adapterFilterDetail?.notifyDataSetChanged()
        }

        // Apply returns RESULT_OK with the edited list and the "yes" flag, which lets the caller
        // tell it apart from a plain back press.
        findViewById<TextView>(R.id.txtApply).setOnClickListener {
            val newIntent = Intent()
            newIntent.putExtra("filterData", arrListFilterDataApi)
            newIntent.putExtra("applyFilter", "yes")
            setResult(RESULT_OK, newIntent)
            finish()
        }

    }

    private val onFilterItemClicked: UpdateClearTextEvent = UpdateClearTextEvent { view, isSelectedItem ->
        setClearTextColor()
    }

    private fun setData() {
        // An adapter is built only when the shown group has at least one option; otherwise the
        // list stays empty and Reset is shown in white.
        if (arrListFilterDataApi?.get(selectedFilterPosition)?.options != null && arrListFilterDataApi?.get(selectedFilterPosition)?.options!!.isNotEmpty()) {
            adapterFilterDetail = FilterDetailsAdapter(
                selectedFilterPosition,
                onFilterItemClicked,
                arrListFilterDataApi!!
            )
            findViewById<RecyclerView>(R.id.rvFilterDataList).adapter = adapterFilterDetail
            setClearTextColor()
        } else {
            findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.white))
        }
    }


    private fun setClearTextColor() {
        // Currently does nothing
    }

    /**
     * Back still returns RESULT_OK with the edited list, but without the applyFilter extra.
     */
    override fun onBackPressed() {
        val newIntent = Intent()
        newIntent.putExtra("filterData", arrListFilterDataApi)
        setResult(RESULT_OK, newIntent)
        finish()
    }
}
