/*
 * Shows the filter categories passed in by the product listing as rows. Each row summarises its
 * selected options or shows the "any" string, and tapping a row opens FilterDetailActivity to edit
 * that filter. The list of filter models moves by Intent extras: in from the listing, out to the
 * detail screen and back through onActivityResult, and finally back to the listing from
 * onBackPressed with the count of selected options. Rows are matched to filters by index, so
 * setFilterData must fill linFilterLayout before setSelectedFilterValues or the reset handler
 * reads its children.
 */
package com.melrolix.miniso.product_listing.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.product_listing.model.ProductListingAllFilterModel
import kotlinx.android.synthetic.main.activity_filter.*

class FilterActivity : BaseActivity() {

    // Total selected options across all filters. setSelectedFilterValues recomputes it, reset
    // zeroes it, and it is returned as "noFilterApplied".
    private var noOfFilteredApplied = 0
    private var arrListFilterDataApi: ArrayList<ProductListingAllFilterModel?>? = java.util.ArrayList()
    // Used only as the result code given to setResult, not to start any activity.
    private val requestCodeFilter = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        // Runs after initializeFields so the list is loaded before any rows are built.
        setData()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.filter)
        txtReset.visibility = View.VISIBLE

        Global.setBackArrowColor(this@FilterActivity, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        // A missing or differently typed extra gives null through as?, and then both setData steps
        // return at once, leaving the layout empty.
        arrListFilterDataApi = intent.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel?>
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtApply.typeface = Global.fontButton
        txtReset.typeface = Global.fontMedium
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
        // Apply and back share onBackPressed, so both return the current selection to the listing.
        txtApply.setOnClickListener { onBackPressed() } // send the selected filter options back to the listing
        txtReset.setOnClickListener {
            //reset filter
            noOfFilteredApplied = 0
            txtReset.setTextColor(resources.getColor(R.color.white))
            if (arrListFilterDataApi != null && arrListFilterDataApi!!.isNotEmpty()) {
                // Child i of linFilterLayout is taken to be the row that setFilterData built for
                // filter i.
                for (i in 0 until arrListFilterDataApi!!.size) { //loop main filter
                    val view: View = linFilterLayout.getChildAt(i)
                    val tvFilterValue = view.findViewById<TextView>(R.id.txtSubTitle)
                    tvFilterValue!!.text = resources.getString(R.string.any)

                    // Clears the flags on the shared models themselves, so the cleared state is
                    // what onBackPressed later returns.
                    for (j in 0 until (arrListFilterDataApi!![i]?.options?.size ?: 0)) {
                        arrListFilterDataApi!![i]?.options?.get(j)?.isSelected = false
                    }
                }
            }
        }
    }

    private fun setData() {
        setFilterData()
        setSelectedFilterValues()
    }

    @SuppressLint("InflateParams")
    private fun setFilterData() {
        if (arrListFilterDataApi == null || arrListFilterDataApi!!.isEmpty()) return
        // Clearing first keeps exactly one row per filter if this runs again.
        linFilterLayout.removeAllViews()
        for (i in 0 until arrListFilterDataApi!!.size) { //loop main filter
            val view: View = LayoutInflater.from(this).inflate(R.layout.lv_item_filter_listing, null)
            val tvFilterTitle = view.findViewById<TextView>(R.id.txtTitle)
            val tvFilterValue = view.findViewById<TextView>(R.id.txtSubTitle)
            val rlBackground = view.findViewById<RelativeLayout>(R.id.rlBackground)
            val imgArrow: ImageView = view.findViewById(R.id.imgArrow)

            //rotate arrow while language selection is not English
            if (!Global.isEnglishLanguage(this)) {
                imgArrow.rotation = 0f
            }

            tvFilterValue!!.typeface = Global.fontMedium
            tvFilterTitle.typeface = Global.fontRegular
            tvFilterTitle.text = arrListFilterDataApi?.get(i)?.name ?: ""
            rlBackground.setOnClickListener {
                val intent = Intent(this@FilterActivity, FilterDetailActivity::class.java)
                intent.putExtra("strTitle", arrListFilterDataApi?.get(i)?.name ?: "")
                // The index travels as a String. Request code 100 is the one matched in
                // onActivityResult.
                intent.putExtra("selectedPosition", i.toString())
                // Sends the whole list so the detail screen can return it with edited selection
                // flags.
                intent.putExtra("filterData", arrListFilterDataApi)
                startActivityForResult(intent, 100)
            }

            linFilterLayout.addView(view)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSelectedFilterValues() {
        if (arrListFilterDataApi == null || arrListFilterDataApi!!.isEmpty()) return

        // The count starts from zero on each call because this runs from onCreate, onResume and
        // onActivityResult, and must reflect only the current flags.
        noOfFilteredApplied = 0 // make it zero on every add or reset in selection
        for (i in 0 until arrListFilterDataApi!!.size) { //loop main filter
            var filterText = ""
            var isAnySelectionDone = false

            for (j in 0 until (arrListFilterDataApi?.get(i)?.options?.size ?: 0)) { //loop options inside each main filter
                if (arrListFilterDataApi?.get(i)?.options?.get(j)?.isSelected == true) {
                    // Filters added
                    filterText += ", ${arrListFilterDataApi?.get(i)?.options?.get(j)?.attribute_name}"

                    noOfFilteredApplied += 1
                    // Each selected option appends ", name", and substring(2) drops the leading
                    // separator. For example, selecting Red then Blue builds ", Red, Blue", which
                    // is shown as "Red, Blue". The text is rewritten after each match, so the last
                    // write holds every name.
                    try {
                        val view: View = linFilterLayout.getChildAt(i)
                        val tvFilterValue = view.findViewById<TextView>(R.id.txtSubTitle)
                        tvFilterValue!!.text = filterText.substring(2)
                    } catch (ex: Exception) {
                    }
                    isAnySelectionDone = true
                }
            }
            // A filter with no selected option falls back to the "any" string.
            if (!isAnySelectionDone) {
                val view: View = linFilterLayout.getChildAt(i)
                val tvFilterValue = view.findViewById<TextView>(R.id.txtSubTitle)
                tvFilterValue!!.text = resources.getString(R.string.any)
            }

            if (noOfFilteredApplied > 0) {
                txtReset.setTextColor(resources.getColor(R.color.white))
            } else {
                txtReset.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    override fun onBackPressed() {
        //return the selected filters to the listing
        val intent = Intent()
        intent.putExtra("applyFilter", "yes")
        intent.putExtra("noFilterApplied", noOfFilteredApplied)
        intent.putExtra("filterData", arrListFilterDataApi)

        // The result code is 7 rather than RESULT_OK, so the listing has to compare against that
        // value.
        setResult(requestCodeFilter, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> { //result from FilterDetailActivity
                if (resultCode == RESULT_OK && data != null) {
                    // Replaces the list with the one returned by the detail screen, then refreshes
                    // every row summary.
                    arrListFilterDataApi = data.getSerializableExtra("filterData") as ArrayList<ProductListingAllFilterModel?>
                    setSelectedFilterValues()
                    // If the detail screen asked to apply, this screen finishes too, passing the
                    // updated list straight to the listing.
                    if (data.hasExtra("applyFilter") && data.getStringExtra("applyFilter") == "yes") {
                        onBackPressed()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs when returning from the detail screen, so the summaries match the current
        // flags.
        setSelectedFilterValues()
    }
}
