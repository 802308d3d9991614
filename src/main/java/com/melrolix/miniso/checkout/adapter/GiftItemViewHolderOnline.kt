/*
 * Fills one gift card row with the item's final price, formatted with the currency by Global and
 * shown in bold.
 */
package com.melrolix.miniso.checkout.adapter

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.cart.model.CheckItemStockItemModel
import com.melrolix.miniso.helper.Global

import java.util.ArrayList

import kotlinx.android.synthetic.main.lv_gift_card_ordered_list.view.*

class GiftItemViewHolderOnline (view: View, val activity: Context) : RecyclerView.ViewHolder(view){
    fun bind(arrListCart: ArrayList<CheckItemStockItemModel>?,position: Int){
        val itemElement = arrListCart?.get(position)

        // The context must be an Activity for this cast to succeed; a null list gives a null item,
        // which passes a null price.
        itemView.txtPrice.text = Global.setPriceWithCurrency(activity as Activity,itemElement?.final_price)
        itemView.txtPrice.typeface=Global.fontBold

    }
}
