/*
 * Shows a list of countries fetched from the API, lets the user filter it by name or dial code
 * through a search bar that slides into view, and returns the chosen dial code to the caller. The
 * fetch fills arrListCountries, the list handed to the adapter, and copies it into
 * arrListAllCountries as the master copy. Typing rebuilds the displayed list from the master, and
 * cancelling restores the whole master. A row tap reads its position from the displayed list, puts
 * the dial code under "strPhoneCode", sets result code 222 and finishes. In onCreate the layout is
 * set before any view is touched, and the adapter is built before the fetch, whose callback
 * notifies it.
 */
package com.melrolix.miniso.countrylist.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.countrylist.adapter.CountryListAdapter
import com.melrolix.miniso.countrylist.interfaces.CountryListInterface
import com.melrolix.miniso.countrylist.model.CountryModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_country.*

class SelectCountryActivity : BaseActivity() {

    // Holds the country-list subscription so that onDestroy can dispose it.
    private var disposable: Disposable? = null

    // Displayed rows, read by position when a row is tapped. The code only changes it in place
    // with clear and addAll and never reassigns it, so it stays the same instance the adapter was
    // given.
    private var arrListCountries: ArrayList<CountryModel> = ArrayList()
    // Unfiltered result of the last successful fetch. Both search and cancel rebuild
    // arrListCountries from it.
    private var arrListAllCountries: ArrayList<CountryModel> = ArrayList()
    // Stays empty unless the launching intent carries "selectedCountry". It is passed to the
    // adapter as given.
    private var selectedCountry: String = ""
    private lateinit var adapterCountries: CountryListAdapter
    // Result code passed to setResult, so callers must compare against 222 rather than RESULT_OK.
    private val resultPhoneCode = 222
    // Scratch list of search matches. It is cleared on every text change before searchResult
    // appends to it.
    private var arrListSearch: ArrayList<CountryModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListener()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(
            this,
            ivArrow,
            linBackArrow,
            ivToolbarHeader,
            txtToolbarHeader
        )
        txtToolbarHeader.text = this.resources.getString(R.string.select_country)
        ivSearchToolbar.visibility = View.VISIBLE
        linWishlist.visibility = View.VISIBLE
    }

    private val interfaceCountries: CountryListInterface = object : CountryListInterface {
        override fun onClick(position: Int, type: String) {
            // Only the "selectCountry" type returns a result, and other types do nothing. Position
            // indexes the current filtered list, so while a query is active, position 0 is the
            // first match, not the first country.
            if (type == "selectCountry") {
                Global.hideKeyboard(this@SelectCountryActivity)
                val country: CountryModel = arrListCountries[position]
                val returnIntent = Intent()
                returnIntent.putExtra("strPhoneCode", country.dial_code)
                setResult(resultPhoneCode, returnIntent)
                finish()
            }
        }
    }

    private fun initializeFields() {

        if (intent.hasExtra("selectedCountry")) {
            selectedCountry = intent.extras?.getString("selectedCountry").toString()
        }

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Must run before getCountryList, because the fetch callback calls notifyDataSetChanged on
        // this adapter.
        adapterCountries =
            CountryListAdapter(arrListCountries, selectedCountry, interfaceCountries)

        rvCountries.layoutManager = mLayoutManager
        rvCountries.adapter = adapterCountries
        getCountryList()
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtCancel.typeface = Global.fontButton
        edtSearch.typeface = Global.fontRegular
    }

    private fun onClickListener() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        ivSearchToolbar.setOnClickListener {
            // The search icon acts as a toggle: when the bar is already open, it runs the Cancel
            // sequence instead.
            if (relSearchToolbar.visibility == View.VISIBLE) {
                txtCancel.performClick()
            } else {
                // A hardware layer is used only while the bar animates and is removed in the end
                // action. The list moves down by _45sdp while the bar slides to 0. The bar becomes
                // visible at the start so the slide is seen, and the keyboard is requested only
                // after focus lands at the end.
                relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                rvCountries.animate().translationY(resources.getDimension(R.dimen._45sdp))
                    .setDuration(500)
                relSearchToolbar.animate().translationY(0f)
                    .withStartAction {
                        relSearchToolbar.visibility = View.VISIBLE
                        txtCancel.visibility = View.VISIBLE
                    }
                    .withEndAction {
                        relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                        edtSearch.requestFocus()
                        val inputMethodManager: InputMethodManager =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.showSoftInput(
                            edtSearch,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                    .setDuration(500)
            }
        }

        txtCancel.setOnClickListener {
            Global.hideKeyboardView(this@SelectCountryActivity, edtSearch)
            relSearchToolbar.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Reverses the open animation: the list returns to 0 and the bar moves to _minus45sdp.
            // All reset work waits for the end action.
            rvCountries.animate().translationY(0f)
                .setDuration(500)
            relSearchToolbar.animate()
                .translationY(resources.getDimension(R.dimen._minus45sdp))
                .withEndAction {
                    relSearchToolbar.setLayerType(View.LAYER_TYPE_NONE, null)
                    edtSearch.clearFocus()
                    // Clearing the text fires afterTextChanged with an empty query, which empties
                    // arrListCountries. The two lines that follow then refill it from the master,
                    // so this order is needed.
                    edtSearch.setText("")
                    arrListCountries.clear()
                    arrListCountries.addAll(arrListAllCountries)
                    adapterCountries.notifyDataSetChanged()
                    relSearchToolbar.visibility = View.GONE
                }
                .setDuration(500)
        }

        edtSearch.setOnFocusChangeListener { _, hasFocus ->
            run {
                // Losing focus hides Cancel and also runs the full close and reset through its
                // click handler.
                if (hasFocus) {
                    txtCancel.visibility = View.VISIBLE
                } else {
                    txtCancel.visibility = View.GONE
                    txtCancel.performClick()
                }
            }
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both lists are emptied first. With an empty query the displayed list stays empty
                // until Cancel restores it, so deleting the last character shows no rows.
                arrListSearch.clear()
                arrListCountries.clear()
                val query = s.toString()

                if (query.isNotEmpty()) {
                    searchResult(query)
                } else {
                    adapterCountries.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun getCountryList() {
        // Requests only when the connectivity status is nonzero. Otherwise nothing is fetched and
        // no message is shown.
        if ((NetworkUtil.getConnectivityStatus(this@SelectCountryActivity) != 0)) {
            showProgressDialog("")
            val language: String = Global.getLanguage(this)
            val strUrl = "dialcodes"
            val strParams = "?lang=$language"
            disposable =
                Global.apiService.getCountryList(strUrl + strParams).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { result ->
                            hideProgressDialog()
                            if (result != null) {
                                // Only the first response element is read. A non-200 status or
                                // empty data leaves the lists unchanged without a snackbar, which
                                // appears only for a null result.
                                if (result[0].status == 200 && result[0].data.isNotEmpty()) {
                                    // Appends to the displayed list, then replaces the master with
                                    // a copy of it, so both end up holding the same rows.
                                    arrListCountries.addAll(result[0].data)

                                    arrListAllCountries.clear()
                                    arrListAllCountries.addAll(arrListCountries)

                                    adapterCountries.notifyDataSetChanged()
                                }
                            } else {
                                Global.showSnackBar(
                                    this,
                                    this.resources.getString(R.string.error),
                                    relMainHolder
                                )
                            }
                        }, {
                            // A failed request hides the progress dialog and shows the generic
                            // error, leaving the current lists unchanged.
                            hideProgressDialog()
                            Global.showSnackBar(
                                this,
                                this.resources.getString(R.string.error),
                                relMainHolder
                            )
                        })
        }
    }

    // Matches the query against country name or dial code, case-insensitively
    private fun searchResult(strSearch: String) {
        // Matches are appended to arrListSearch in master order, and the caller has already
        // cleared that list. For example, "ind" keeps every row whose name or dial code contains
        // those letters, in any case.
        for (i in arrListAllCountries.indices) {
            if (arrListAllCountries[i].name.toString()
                    .toLowerCase()
                    .contains((strSearch.toLowerCase())) ||
                arrListAllCountries[i].dial_code.toString().toLowerCase()
                    .contains((strSearch.toLowerCase()))
            ) {
                arrListSearch.add(arrListAllCountries[i])
            }
        }

        // Replaces the displayed rows with the matches, so any tap that follows indexes into the
        // filtered result.
        arrListCountries.clear()
        arrListCountries.addAll(arrListSearch)

        adapterCountries.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes a still-active request so that its callback cannot touch views or dialogs after
        // the activity is destroyed.
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }
}
