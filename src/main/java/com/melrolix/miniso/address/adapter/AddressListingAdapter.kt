/*
 * Shows saved AddressListingDataModel entries as RecyclerView rows inflated from
 * lv_item_address_listing. Each row gets an ItemViewHolder, which receives the whole list, its
 * position and the AddressInterface at bind time. The adapter keeps only the list and the
 * callback, and the row count is read from the list's current size.
 */
package com.melrolix.miniso.address.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel

/**
 * Backs a list of saved addresses; the rows (ItemViewHolder) report "editAddress",
 * "defaultAddress" and "deleteAddress" to interfaceAddressListing.
 */
class AddressListingAdapter(private val arrListAddress: ArrayList<AddressListingDataModel>, private val interfaceAddressListing: AddressInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.getContext())
        val listItem: View = layoutInflater
            .inflate(R.layout.lv_item_address_listing, parent, false)
        return ItemViewHolder(listItem, parent.getContext())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns ItemViewHolder, so this check passes for every
        // holder this adapter creates.
        if (holder is ItemViewHolder) {
            holder.bind(arrListAddress, position, interfaceAddressListing)
        }
    }

    override fun getItemCount(): Int {
        return arrListAddress.size
    }
}
