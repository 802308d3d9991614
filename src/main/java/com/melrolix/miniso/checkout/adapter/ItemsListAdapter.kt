/*
 * Shows a nullable cart-item list in a RecyclerView. Every row is inflated from
 * lv_item_ordered_list and bound by ItemViewHolderOnline, which gets the same showBottomView flag
 * for every position.
 */
package com.melrolix.miniso.checkout.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockItemModel

class ItemsListAdapter(private val arrListCart: ArrayList<CheckItemStockItemModel>?, private val showBottomView: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemViewHolderOnline)?.bind(arrListCart, position, showBottomView)
    }

    /**
     * The list must be non-null here; a null list throws because of !!.
     */
    override fun getItemCount() = arrListCart!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolderOnline(LayoutInflater.from(parent.context).inflate(R.layout.lv_item_ordered_list, parent, false), parent.context, showBottomView)
    }
}
