/*
 * Backs the checkout address picker, where each row inflates the checkout address layout into an
 * ItemViewHolder built with the parent's context. Binding passes the whole list together with the
 * position, so the holder can tell which row is last. It also forwards the AddressInterface, so
 * taps on a row reach the caller as named events.
 */
package com.melrolix.miniso.checkout.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel

import java.util.ArrayList

class CheckoutAddressListingAdapter (
    private val arrListAddress: ArrayList<AddressListingDataModel>, private val interfaceAddressListing: AddressInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.lv_item_address_listing_checkout, parent, false
            )
        return ItemViewHolder(itemView, parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       (holder as? ItemViewHolder)?.bind(arrListAddress, position, interfaceAddressListing)
    }

    override fun getItemCount(): Int {
        return arrListAddress.size
    }
}
