/*
 * Adapts a nullable list of checkout stock items to rows of the gift card layout, and
 * GiftItemViewHolderOnline binds each row.
 */
package com.melrolix.miniso.checkout.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockItemModel

import java.util.ArrayList

class GiftCardItemAdapter (private val arrListCart: ArrayList<CheckItemStockItemModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GiftItemViewHolderOnline(LayoutInflater.from(parent.context).inflate(R.layout.lv_gift_card_ordered_list, parent, false), parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       (holder as? GiftItemViewHolderOnline)?.bind(arrListCart,position)
    }

    override fun getItemCount(): Int {
        // The list must be non-null whenever the count is asked for, because the !! throws
        // otherwise; an empty list gives zero rows.
        return arrListCart?.size!!
    }
}
