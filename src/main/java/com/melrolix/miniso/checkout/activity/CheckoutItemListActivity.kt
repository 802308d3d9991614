/*
 * Lists the ordered items of a checkout, with their count in the toolbar title. The checkout data
 * arrives serialized in the intent under "items". When that data is present and has at least one
 * item, the title becomes the items_ordered string plus the count, and ItemsListAdapter fills the
 * vertical list. Otherwise no adapter is attached, so the list stays empty and the title keeps the
 * layout's text.
 */
package com.melrolix.miniso.checkout.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockDataModel
import com.melrolix.miniso.checkout.adapter.ItemsListAdapter
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_order_items_listing.*

class CheckoutItemListActivity : BaseActivity() {
    private var disposable: Disposable? = null
    private var checkoutData: CheckItemStockDataModel? = null
    private lateinit var adapterItemList: ItemsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_items_listing)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(this@CheckoutItemListActivity,ivArrow,linBackArrow,ivToolbarHeader,txtToolbarHeader)
    }

    private fun initializeFields() {
        // The safe cast yields null instead of throwing when the extra is missing or is of another
        // type, and the check below handles that null.
        checkoutData = intent.getSerializableExtra("items") as? CheckItemStockDataModel
         recyItemsListing.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        if(checkoutData?.items!=null && checkoutData?.items?.isNotEmpty()==true) {
            // For three items this reads as the items_ordered string followed by " (3)".
            txtToolbarHeader.text = "${resources.getString(R.string.items_ordered)} (${checkoutData?.items?.size})"
            adapterItemList = ItemsListAdapter(checkoutData?.items, true)
            recyItemsListing.adapter = adapterItemList
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
    }
}
