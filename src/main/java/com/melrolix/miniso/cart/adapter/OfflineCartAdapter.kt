/*
 * Turns a list of ProductsDataModel entries into cart rows: each row inflates lv_item_cart_list
 * into an ItemViewHolder, and binding passes that holder the whole list, the position and the
 * CartInterface.
 */
package com.melrolix.miniso.cart.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.interfaces.CartInterface
import com.melrolix.miniso.db.ProductsDataModel

import java.util.ArrayList

class OfflineCartAdapter(
    private val arrListCart: ArrayList<ProductsDataModel>,
    private val interfaceCart: CartInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ItemViewHolder instances are created here, and any other holder type is left
        // unbound.
        if (holder is ItemViewHolder) {
            holder.bind(arrListCart, position, interfaceCart)
        }
    }

    override fun getItemCount(): Int {
        return arrListCart.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_cart_list, parent, false)
        return ItemViewHolder(view, parent.context)
    }
}
