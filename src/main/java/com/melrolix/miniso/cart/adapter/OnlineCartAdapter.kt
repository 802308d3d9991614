/*
 * Turns a list of CartItemModel entries into cart rows: each row inflates lv_item_cart_list into
 * an ItemViewHolderOnline, whose bind fills it and reports taps through the CartInterface.
 */
package com.melrolix.miniso.cart.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.interfaces.CartInterface
import com.melrolix.miniso.cart.model.CartItemModel

import java.util.ArrayList

class OnlineCartAdapter(
    private val arrListCart: ArrayList<CartItemModel>,
    private val interfaceCart: CartInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolderOnline) {
            holder.bind(arrListCart, position, interfaceCart)
        }
    }

    override fun getItemCount(): Int {
        return arrListCart.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_cart_list, parent, false)
        // The parent's context must be an Activity, because ItemViewHolderOnline casts it when
        // formatting prices and when showing the delete alert.
        return ItemViewHolderOnline(view, parent.context)
    }
}
