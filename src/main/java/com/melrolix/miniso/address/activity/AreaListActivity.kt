/*
 * Shows the areas of one region picked earlier, lets the user filter them by name, and returns the
 * chosen area to the caller. At creation the region id and the serialized region list are read
 * from the launching Intent, and the matching region's cities are copied into arrListAreaData.
 * Those cities are then shown through an AreaAdapter with a sticky-header decoration. A slide-in
 * search bar rebuilds arrListSearch on every text change, and Cancel slides the bar away and
 * restores the full list. Picking a row finishes the activity with result code 103, carrying the
 * area name, id and block list.
 */
package com.melrolix.miniso.address.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder
import com.melrolix.miniso.R
import com.melrolix.miniso.address.adapter.AreaAdapter
import com.melrolix.miniso.address.interfaces.AreaSelectionHandler
import com.melrolix.miniso.address.model.AvailableBlockListModel
import com.melrolix.miniso.address.model.AvailableCityListModel
import com.melrolix.miniso.address.model.AvailableRegionListModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import kotlinx.android.synthetic.main.activity_governorate_list.*

class AreaListActivity : BaseActivity() {

    private var areaAdapter : AreaAdapter? = null
    private var strgovId : String? = ""
    // Full area list for the chosen region; searching filters from it and cancelling restores it,
    // but neither changes its contents.
    private var arrListAreaData: ArrayList<AvailableCityListModel> = ArrayList(0)
    // Holds the current filter results; it is emptied on each text change before being rebuilt.
    private var arrListSearch: ArrayList<AvailableCityListModel> = ArrayList(0)
    private var arrListGovData: ArrayList<AvailableRegionListModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_governorate_list)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.area)

        Global.setBackArrowColor(this,ivArrow,linBackArrow,ivToolbarHeader,txtToolbarHeader)
        ivSearchToolbar.visibility = View.VISIBLE
        linWishlist.visibility =View.VISIBLE
    }

    private fun initializeFields() {
        arrListGovData = java.util.ArrayList()

        val layoutManager = LinearLayoutManager(this)
        rvGovernorate.layoutManager = layoutManager

        // When the extra is absent, strgovId is null and no region id will equal it.
        strgovId = intent.getStringExtra("strgovId")

        // The adapter is created only inside this branch, so without the list extra areaAdapter
        // stays null and every areaAdapter?. call in the listeners does nothing.
        if (intent.hasExtra("countryListData") && intent.getSerializableExtra("countryListData") != null) {
            val arrListRegions =
                intent.getSerializableExtra("countryListData") as java.util.ArrayList<AvailableRegionListModel>

            arrListGovData = arrListRegions

            // Each region whose id equals strgovId adds its cities, so duplicate ids would append
            // both lists; the !! throws if a matching region has null cities.
            for (i in 0 until arrListRegions.size){
                val regionData: AvailableRegionListModel = arrListRegions[i]
                if (regionData.id.equals(strgovId)) {
                arrListAreaData.addAll(regionData.cities!!)
                }
            }
            setData()

        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtCancel.typeface  = Global.fontButton
        edtSearch.typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            finish()
        }

        ivSearchToolbar.setOnClickListener {
            // Tapping the search icon while the bar is open acts as Cancel.
            if (relSearchToolbar.visibility == View.VISIBLE)
                txtCancel.performClick()
            else {
                // The hardware layer lasts only for the animation and is removed in the end
                // action.
                relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // The list moves down 45sdp while the bar slides to 0, both over 500 ms, so the
                // bar does not cover the first rows.
                rvGovernorate.animate().translationY(resources.getDimension(R.dimen._45sdp)).duration = 500
                relSearchToolbar.animate().translationY(0f)
                    .withStartAction {
                        relSearchToolbar.visibility = View.VISIBLE
                        txtCancel.visibility = View.VISIBLE
                    }
                    .withEndAction {
                        relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                        // Focus and the soft keyboard are requested only after the slide ends.
                        edtSearch.requestFocus()
                        val imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT)
                    }
                    .duration = 500
            }

        }

        txtCancel.setOnClickListener {
            Global.hideKeyboardView(this,edtSearch)
            relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            rvGovernorate.animate().translationY(0f).duration = 500
            // The bar slides back off screen by the negative dimension while the list returns to
            // 0.
            relSearchToolbar.animate().translationY(resources.getDimension(R.dimen._minus45sdp))
                .withEndAction {
                    relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                    edtSearch.clearFocus()
                    // Clearing the text also fires afterTextChanged with empty text, which resets
                    // the adapter to the full list as well.
                    edtSearch.setText("")

                    areaAdapter?.let {
                        it.setData(arrListAreaData)
                        it.notifyDataSetChanged()
                    }

                    relSearchToolbar.visibility = View.GONE
                }
                .duration = 500
        }

        // When the field loses focus, Cancel is hidden and its click handler is run, so leaving
        // the field closes the search bar.
        edtSearch.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                txtCancel.visibility = View.VISIBLE
            } else {
                txtCancel.visibility = View.GONE
                txtCancel.performClick()
            }
        }
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing first keeps matches from the previous keystroke from piling up.
                arrListSearch.clear()
                val searchText = s.toString()
                if (searchText.isNotEmpty()) {
                    searchResult(searchText)
                } else {
                    areaAdapter?.setData(arrListAreaData)
                    areaAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    private fun setData() {
        // areaSelectionHandler is already set here, because property initializers run at
        // construction, before onCreate.
        areaAdapter = AreaAdapter(this, areaSelectionHandler)
        areaAdapter?.setData(arrListAreaData)
        val decoration = StickyHeadersBuilder()
            .setAdapter(areaAdapter)
            .setRecyclerView(rvGovernorate)
            .build()

            // The decoration is added once, since setData is only called from initializeFields.
            rvGovernorate.addItemDecoration(decoration)
    }

    private val areaSelectionHandler = object : AreaSelectionHandler {
        override fun onAreaSelected(strSelectedID: String?, strSelectedName: String?,arryBlock : ArrayList<AvailableBlockListModel>?) {
            Global.hideKeyboard(this@AreaListActivity)

            val intent = Intent()
            intent.putExtra("strAreaName",strSelectedName)
            intent.putExtra("strAreaID",strSelectedID)
            intent.putExtra("blockList",arryBlock)
            // The caller must check for result code 103 to read these extras.
            setResult(103,intent)
            finish()
        }
    }

    private fun searchResult(search: String) {
        for (i in 0 until arrListAreaData.size) {
            // The match is a case-insensitive substring test, e.g. "sal" matches "Salmiya";
            // matches keep the order of arrListAreaData.
            if (arrListAreaData.get(i).name.toString().toLowerCase().contains(search.toLowerCase())) {
                arrListSearch.add(arrListAreaData[i])
            }
        }
        areaAdapter?.let {
            it.setData(arrListSearch)
            it.notifyDataSetChanged()
        }
    }

}
