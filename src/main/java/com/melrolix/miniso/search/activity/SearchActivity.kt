/*
 * Lets the user type a query, sends each non-empty trimmed text to the search API and lists the
 * answer. A tap on a result logs a search event and returns the result's id and name to the caller
 * with result code 509, then the activity closes. One disposable holds the pending request. Every
 * edit disposes it first, so only the answer to the latest text fills the list, and onDestroy
 * disposes it too.
 */
package com.melrolix.miniso.search.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.search.adapter.SearchAdapter
import com.melrolix.miniso.search.interfaces.SearchInterface
import com.melrolix.miniso.search.model.SearchDataModel
import com.melrolix.miniso.search.model.SearchRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    // The request for the latest non-empty text, or null before the first query.
    private var disposable: Disposable? = null
    // Shared with the adapter and cleared on each answer, so the positions from SearchInterface
    // index into it.
    private val arrListSearch: ArrayList<SearchDataModel> = ArrayList()
    private lateinit var adapterSearch: SearchAdapter
    /** The caller (HomeActivity) matches this as the result code to read "id" and "name". */
    private val resultCodeSearch = 509

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the next calls touch its views.
        setContentView(R.layout.activity_search)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
        txtToolbarHeader.text = resources.getString(R.string.search)
    }

    private val interfaceSearch: SearchInterface = object : SearchInterface {
        override fun onSearchClick(type: String, position: Int) {
            // Only "searchClick" is handled; other type strings are ignored.
            if (type == "searchClick") {
                Global.hideKeyboard(this@SearchActivity)
                val model = arrListSearch[position]
                // Logs the result together with the text typed in the field at the moment of the
                // tap.
                CustomEvents.eventSearch(this@SearchActivity, model.id, model.name, edtSearch.text.toString(), model.product_total, model.type)
                val returnIntent = Intent()
                // Null id or name goes back as "".
                returnIntent.putExtra("id", model.id ?: "")
                returnIntent.putExtra("name", model.name ?: "")
                setResult(resultCodeSearch, returnIntent)
                finish()
            }
        }
    }

    private fun initializeFields() {
        adapterSearch = SearchAdapter(arrListSearch, interfaceSearch)
        rvSearch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSearch.adapter = adapterSearch
        // Focus starts in the search field.
        edtSearch.requestFocus()
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        edtSearch.typeface = Global.fontRegular
        txtNoResult.typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each change replaces the pending search; an empty query is not sent.
                disposable?.dispose()
                // Trimmed, so text of only spaces counts as empty and clears the list.
                val strQuery = s.toString().trim()
                if (strQuery.isNotEmpty()) {
                    searchApiCall(strQuery)
                } else {
                    // Clearing the text also hides the no-result text, so an empty field shows a
                    // blank list.
                    arrListSearch.clear()
                    adapterSearch.notifyDataSetChanged()
                    txtNoResult.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /*******************************************************************************************************************************************************
     * API
     **************************************************************************************************************************************************/
    private fun searchApiCall(strQuery: String) {
        // Offline nothing is sent; the earlier results stay on screen.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            disposable = Global.apiService
                .searchApi("search?lang=" + Global.getLanguage(this), SearchRequestModel(strQuery, ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    arrListSearch.clear()
                    // The list is cleared before the status check, so a failed answer leaves it
                    // empty with only the snackbar. The no-result text is only set on success.
                    if (response != null && response.isNotEmpty() && response[0].status == 200) {
                        arrListSearch.addAll(response[0].data ?: listOf())
                        txtNoResult.visibility = if (arrListSearch.isEmpty()) View.VISIBLE else View.GONE
                    } else {
                        // Uses the first item's message, or the generic error when the answer is
                        // null, empty or has no message.
                        Global.showSnackBar(this, response?.getOrNull(0)?.message ?: resources.getString(R.string.error), linMainHolder)
                    }
                    // The adapter is refreshed in both branches because the list was cleared in
                    // both.
                    adapterSearch.notifyDataSetChanged()
                }, {
                    // On a network failure the list keeps its previous results.
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a search still running when the activity closes.
        if (disposable != null && !disposable?.isDisposed!!) {
            disposable?.dispose()
        }
    }
}
