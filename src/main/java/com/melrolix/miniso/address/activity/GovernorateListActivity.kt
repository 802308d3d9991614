/*
 * Shows a searchable list of governorates passed in by the caller and returns the one the user
 * picks. The full list arrives as an intent extra, is handed to GovernorateAdapter with a
 * selection handler, and gets sticky headers on the RecyclerView. A toolbar search bar slides in
 * over the list, and each edit filters the full list into a separate result list. Picking an item
 * sends the id, name and city list back through setResult and closes the screen.
 */
package com.melrolix.miniso.address.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.havrylyuk.alphabetrecyclerview.StickyHeadersBuilder
import com.melrolix.miniso.R
import com.melrolix.miniso.address.adapter.GovernorateAdapter
import com.melrolix.miniso.address.interfaces.CountrySelectionHandler
import com.melrolix.miniso.address.model.AvailableCityListModel
import com.melrolix.miniso.address.model.AvailableRegionListModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global

import kotlinx.android.synthetic.main.activity_governorate_list.*

class GovernorateListActivity : BaseActivity() {

    // Stays null when the intent has no list extra, so every later ?. call on it does nothing and
    // search shows nothing.
    private var governorateAdapter: GovernorateAdapter? = null
    // Full list from the intent; search never changes it, so it can always restore the unfiltered
    // view.
    private var arrListGovernorateData =
        ArrayList<AvailableRegionListModel?>(0)
    // Filtered results, reused across edits; afterTextChanged clears it before each search,
    // otherwise matches would pile up.
    private var arrListSearch =
        ArrayList<AvailableRegionListModel?>(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_governorate_list)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }


    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.governorate)
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
        ivSearchToolbar.visibility = View.VISIBLE
        linWishlist.visibility = View.VISIBLE
    }

    private fun initializeFields() {
        rvGovernorate.layoutManager = LinearLayoutManager(this)
        // The extra must be present and non-null; the cast to the list type is unchecked.
        if (intent.hasExtra("countryListData") &&
            intent.getSerializableExtra("countryListData") != null
        ) {
            arrListGovernorateData =
                intent.getSerializableExtra("countryListData") as ArrayList<AvailableRegionListModel?>
            setData()
        }
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            finish()
        }
        // Toggles the search bar: slides it in and opens the keyboard, or closes it via cancel
        ivSearchToolbar.setOnClickListener {
            // The bar's visibility is the open/closed state; when it is open, a tap goes through
            // the cancel handler so that closing runs in one place.
            relSearchToolbar.let {
                if (it.visibility == View.VISIBLE) {
                    txtCancel.performClick()
                } else {
                    // The hardware layer lasts only for the slide; the end action turns it off
                    // again.
                    it.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    rvGovernorate.animate().translationY(resources.getDimension(R.dimen._45sdp)).duration = 500
                    // The start action makes the bar visible as the slide begins, and focus and
                    // keyboard are requested only once the bar has finished sliding.
                    relSearchToolbar.animate().translationY(0f).withStartAction {
                        relSearchToolbar.visibility = View.VISIBLE
                        txtCancel.visibility = View.VISIBLE
                    }.withEndAction {
                        relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                    edtSearch.requestFocus()
                    val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    keyboard.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT)
                    }.duration = 500
                }
            }
        }
        // Reverses the opening: the list returns to 0 and the bar slides up by minus 45sdp, then
        // the text is cleared, the full list is restored and the bar is hidden. Clearing the text
        // also fires afterTextChanged, which restores the full list as well.
        txtCancel.setOnClickListener {
            Global.hideKeyboardView(this, edtSearch)
            relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            rvGovernorate.animate().translationY(0f).duration = 500
            relSearchToolbar.animate().translationY(resources.getDimension(R.dimen._minus45sdp))
                .withEndAction {
                    relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                    edtSearch.clearFocus()
                    edtSearch.setText("")
                    governorateAdapter?.setData(arrListGovernorateData)
                    governorateAdapter?.notifyDataSetChanged()
                    relSearchToolbar.visibility = View.GONE
                }.duration = 500
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Results are rebuilt from scratch on every edit; empty text gives the adapter the
                // full list again.
                arrListSearch.clear()
                if (s.toString().isNotEmpty()) {
                    searchResult(s.toString())
                } else {
                    governorateAdapter?.setData(arrListGovernorateData)
                    governorateAdapter?.notifyDataSetChanged()
                }
            }

        })

    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtCancel.typeface = Global.fontButton
        edtSearch.typeface = Global.fontRegular
    }

    // Appends case-insensitive substring matches in list order to arrListSearch, e.g. typing "ale"
    // keeps "Alexandria". If no name matches or the source list is empty, the adapter gets an
    // empty list.
    private fun searchResult(userInput: String) {
        val listSize = arrListGovernorateData.size
        if (listSize > 0) {
            for (i in 0 until listSize) {
                if (arrListGovernorateData.get(i)?.name.toString().toLowerCase()
                        .contains(userInput.toLowerCase())
                ) {
                    arrListSearch.add(arrListGovernorateData.get(i))
                }
            }
        }
        governorateAdapter?.setData(arrListSearch)
        governorateAdapter?.notifyDataSetChanged()
    }

    // Called once, from initializeFields; the adapter gets the selection handler and full list
    // before the sticky-header decoration is built around it and the RecyclerView.
    private fun setData() {
        governorateAdapter = GovernorateAdapter(this, countrySelectionHandler)
        governorateAdapter!!.setData(arrListGovernorateData)
        val headersDecor = StickyHeadersBuilder()
            .setAdapter(governorateAdapter!!)
            .setRecyclerView(rvGovernorate)
            .build()
        rvGovernorate!!.addItemDecoration(headersDecor)
    }

    // This property initializer runs when the activity is constructed, before onCreate, so the
    // handler already exists when setData passes it to the adapter.
    private val countrySelectionHandler: CountrySelectionHandler =
        object : CountrySelectionHandler {
            override fun onCountrySelected(
                strSelectedID: String?,
                strSelectedName: String?,
                arryCities: ArrayList<AvailableCityListModel>?
            ) {
                // Hides the keyboard, then hands back the selected id, name and city list.
                Global.hideKeyboard(this@GovernorateListActivity)
                val intent =
                    Intent().putExtra("strGovernorateName", strSelectedName).putExtra(
                        "strGovernorateID",
                        strSelectedID
                    ).putExtra("cityList", arryCities)
                // 102 is the result code the caller expects for a chosen governorate
                setResult(102, intent)
                finish()
            }
        }
}
