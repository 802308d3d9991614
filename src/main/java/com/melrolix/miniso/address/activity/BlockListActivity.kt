/*
 * Shows the blocks of one area inside one governorate, lets the user filter them by typed text,
 * and returns the chosen block to the calling screen. Region and area ids plus a serialized region
 * list come in through the intent; initializeFields walks regions, then cities, to collect the
 * matching blocks into arrListBlockData, and setData hands that list to a BlockAdapter with sticky
 * headers. Search edits rebuild arrListSearch from the full list, while cancelling restores the
 * full list. Tapping a row goes through areaSelectionHandler, which sets the result and closes the
 * screen.
 */
package com.melrolix.miniso.address.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder
import com.havrylyuk.alphabetrecyclerview.StickyHeadersItemDecoration
import com.melrolix.miniso.R
import com.melrolix.miniso.address.adapter.BlockAdapter
import com.melrolix.miniso.address.interfaces.AreaSelectionHandler
import com.melrolix.miniso.address.model.AvailableBlockListModel
import com.melrolix.miniso.address.model.AvailableCityListModel
import com.melrolix.miniso.address.model.AvailableRegionListModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import kotlinx.android.synthetic.main.activity_governorate_list.*

class BlockListActivity : BaseActivity() {
    private var arrListAreaData: ArrayList<AvailableCityListModel>? = null
    private var arrListGovData: ArrayList<AvailableRegionListModel>? = null
    private var blockAdapter: BlockAdapter? = null
    // Full block list for the selected governorate and area; the adapter is reset to it whenever
    // the search is cleared or cancelled.
    private var arrListBlockData: ArrayList<AvailableBlockListModel> = java.util.ArrayList(0)
    // Filtered subset shown while searching; emptied on every text change before being refilled.
    private var arrListSearch: ArrayList<AvailableBlockListModel> = java.util.ArrayList(0)
    private var strgovId: String? = ""
    private var strareaId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_governorate_list)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }


    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.block)
        Global.setBackArrowColor(
            this@BlockListActivity,
            ivArrow,
            linBackArrow,
            ivToolbarHeader,
            txtToolbarHeader
        )
        ivSearchToolbar.visibility = View.VISIBLE
        linWishlist.visibility = View.VISIBLE
    }

    private fun initializeFields() {
        arrListAreaData = ArrayList<AvailableCityListModel>()
        arrListGovData = ArrayList<AvailableRegionListModel>()
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        rvGovernorate.layoutManager = mLayoutManager
        // getStringExtra yields null when the extra is absent, and then no region or city id
        // compares equal, so the block list stays empty.
        strgovId = intent.getStringExtra("strgovId")
        strareaId = intent.getStringExtra("strareaId")
        // setData runs only inside this branch, so blockAdapter stays null when the region list
        // extra is missing or null; later code checks for that.
        if (intent.hasExtra("countryListData")) {
            if (intent.getSerializableExtra("countryListData") != null) {
                arrListGovData =
                    intent.getSerializableExtra("countryListData") as ArrayList<AvailableRegionListModel>?
                var i = 0
                val size = arrListGovData!!.size
                while (i < size) {
                    // Example: regions with ids "1" and "2" and strgovId "2" means only the cities
                    // of region "2" are added, and of those only the city whose id equals
                    // strareaId contributes its blocks.
                    if (arrListGovData!![i].id == strgovId) {
                        // The !! throws if a matching region has a null cities list; the same
                        // holds for blocks below.
                        arrListAreaData?.addAll(arrListGovData!![i].cities!!)


                        var k = 0
                        val areaListSize = arrListAreaData!!.size
                        while (k < areaListSize) {
                            if (arrListAreaData!![k].id == strareaId) {
                                arrListBlockData.addAll(arrListAreaData!![k].blocks!!)
                            }
                            k++
                        }
                    }
                    i++
                }
                setData()
            }
        }
    }

    // Given to the adapter as its row-tap callback; the selected block's name and id go back to
    // the caller as extras "strBlockName" and "strBlockID".
    private val areaSelectionHandler: AreaSelectionHandler = object : AreaSelectionHandler {
        override fun onAreaSelected(
            strSelectedID: String?,
            strSelectedName: String?,
            arryBlock: ArrayList<AvailableBlockListModel>?
        ) {
            Global.hideKeyboard(this@BlockListActivity)
            val intent = Intent()
            intent.putExtra("strBlockName", strSelectedName)
            intent.putExtra("strBlockID", strSelectedID)
            // The caller tells this result apart by request result code 104.
            setResult(104, intent)
            finish()
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtCancel.typeface = Global.fontButton
        edtSearch.typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { finish() }
        ivSearchToolbar.setOnClickListener {
            // When the search bar is already open, the search icon acts as a Cancel tap and closes
            // it.
            if (relSearchToolbar.visibility == View.VISIBLE) {
                txtCancel.performClick()
            } else {
                // The hardware layer is kept only for the 500 ms slide and dropped in the end
                // action.
                relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // The list moves down by the bar's height so the sliding bar does not cover its
                // first rows.
                rvGovernorate.animate()
                    .translationY(resources.getDimension(R.dimen._45sdp)).duration = 500
                relSearchToolbar.animate().translationY(0f)
                    .withStartAction {
                        relSearchToolbar.visibility = View.VISIBLE
                        txtCancel.visibility = View.VISIBLE
                    }
                    .withEndAction {
                        relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                        // Focus and the soft keyboard are requested only after the bar has
                        // finished sliding into view.
                        edtSearch.requestFocus()
                        val imm =
                            getSystemService(
                                INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT)
                    }.duration = 500
            }
        }
        // Reverses the opening animation: the list returns to its rest position and the bar slides
        // up by the negative bar height before it is hidden.
        txtCancel.setOnClickListener {
            Global.hideKeyboardView(this@BlockListActivity, edtSearch)
            relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            rvGovernorate.animate().translationY(0f).duration = 500
            relSearchToolbar.animate()
                .translationY(resources.getDimension(R.dimen._minus45sdp))
                .withEndAction {
                    relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                    edtSearch.clearFocus()
                    // Clearing the text also fires afterTextChanged, which resets the adapter to
                    // the full list.
                    edtSearch.setText("")
                    if (blockAdapter != null) {
                        blockAdapter!!.setData(arrListBlockData)
                        blockAdapter!!.notifyDataSetChanged()
                    }
                    relSearchToolbar.visibility = View.GONE
                }.duration = 500
        }
        // Losing focus hides Cancel and runs the same close sequence as tapping it.
        edtSearch.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                txtCancel.visibility = View.VISIBLE
            } else {
                txtCancel.visibility = View.GONE
                txtCancel.performClick()
            }
        }
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Each edit filters the full list again instead of the previous results, so deleting
            // characters widens the results.
            override fun afterTextChanged(editable: Editable?) {
                arrListSearch.clear()
                val searchText = editable.toString()
                // Empty text shows every block again instead of searching.
                if (searchText.isNotEmpty())
                    searchResult(searchText)
                else {
                    blockAdapter?.setData(arrListBlockData)
                    blockAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    // Builds the adapter with the selection handler and attaches a sticky-header decoration built
    // from that adapter and rvGovernorate.
    private fun setData() {
        blockAdapter = BlockAdapter(
            this@BlockListActivity,
            areaSelectionHandler
        )
        blockAdapter!!.setData(arrListBlockData)
        val decor: StickyHeadersItemDecoration =
            StickyHeadersBuilder().setAdapter(blockAdapter!!)
                .setRecyclerView(rvGovernorate)
                .build()
        rvGovernorate.addItemDecoration(decor)
    }


    // Case-insensitive substring match: "al" matches a block named "Block Alpha" because "block
    // alpha" contains "al". Matches keep the order of the full list.
    private fun searchResult(strtext: String) {
        var i = 0
        val size = arrListBlockData.size
        while (i < size) {
            if (arrListBlockData[i].name.toString().toLowerCase().contains(strtext.toLowerCase())) {
                arrListSearch.add(arrListBlockData[i])
            }
            i++
        }
        // The adapter is null when no region list came in the intent, and then the results are not
        // shown.
        if (blockAdapter != null) {
            blockAdapter!!.setData(arrListSearch)
            blockAdapter!!.notifyDataSetChanged()
        }
    }
}
