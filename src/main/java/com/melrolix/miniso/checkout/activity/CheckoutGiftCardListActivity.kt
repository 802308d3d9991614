/*
 * Shows the gift card lines of a checkout as a vertical list under an items-ordered toolbar title.
 * onCreate inflates the layout first, because every later step reaches its views through synthetic
 * properties. It then reads the checkout data passed in the intent and hands that data's items to
 * GiftCardItemAdapter. The back arrow returns to the previous screen.
 */
package com.melrolix.miniso.checkout.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockDataModel
import com.melrolix.miniso.checkout.adapter.GiftCardItemAdapter
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global

import kotlinx.android.synthetic.main.activity_order_giftcard_listing.*

class CheckoutGiftCardListActivity : BaseActivity() {
    private lateinit var checkoutData: CheckItemStockDataModel
    private lateinit var adapterItemList: GiftCardItemAdapter

    //======================================================================= onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_giftcard_listing)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.items_ordered)
        Global.setBackArrowColor(this@CheckoutGiftCardListActivity,ivArrow,linBackArrow,ivToolbarHeader,txtToolbarHeader)
    }

    private fun initializeFields() {
        // The intent must carry a CheckItemStockDataModel under "items"; the plain cast throws if
        // the extra is missing or is of another type.
        checkoutData = intent.getSerializableExtra("items") as CheckItemStockDataModel
        rvGiftCardListing.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterItemList = GiftCardItemAdapter(checkoutData.items)
        rvGiftCardListing.adapter = adapterItemList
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
    }
}
