/*
 * Binds one address row of the checkout picker, setting the name, phone, formatted address,
 * default-billing radio state, type icon and divider. Taps on edit, on make-default and on the row
 * itself go to the AddressInterface as an action string plus the row's position.
 */
package com.melrolix.miniso.checkout.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.helper.Global

import java.util.ArrayList

import kotlinx.android.synthetic.main.lv_item_address_listing_checkout.view.*

class ItemViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view){

    fun bind(arrListAddress: ArrayList<AddressListingDataModel>,position : Int, interfaceAddressListing: AddressInterface) {

        val address = arrListAddress[position]

        itemView.txtName.text = ""+address.firstname+" "+address.lastname
        // Splits the first run of eight digits in the joined text into two groups of four, so
        // "12345678" shows as "1234 5678"; a missing telephone is formatted from an empty string.
        itemView.txtPhone.text = "${address.phone_code} ${Global.getFormattedPhoneNumber(address.telephone ?: "")}".replaceFirst("(\\d{4})(\\d{4})".toRegex(), "$1 $2")

        itemView.txtAddress.text= Global.getFormattedAddressForListing(activity, address.street ?: "",
            address.address_line_2?: "", address.city ?: "",address.region ?: "",  address.block  ?: "",address.building_number ?: "",address.apartment_number ?: "",address.floor_number ?: "",address.country ?: "", address.postcode ?: ""
        )

        // is_default_billing must be non-null here; "0" shows an unselected radio and the
        // make-default link, and any other value marks the row as the default.
        if (address.is_default_billing?.equals("0")!!)
        {
            itemView.imgCheked.setImageDrawable(
                activity.resources.getDrawable(
                    R.drawable.ic_radio_unselected
                )
            )
            itemView.txtMakeDefault.visibility = View.VISIBLE
            itemView.txtDefaultAddress.visibility = View.GONE
        } else {
            itemView.imgCheked.setImageDrawable(
                activity.resources.getDrawable(
                    R.drawable.ic_radio_selected
                )
            )
            itemView.txtMakeDefault.visibility = View.GONE
            itemView.txtDefaultAddress.visibility = View.VISIBLE
        }

        // Any type other than "Home" or "Office" leaves both icons as the recycled view last had
        // them.
        if ("Home" == address.address_type)
        {

            itemView.imgHome.visibility = View.VISIBLE
            itemView.imgOffice.visibility = View.GONE
        }
        else if ("Office" == address.address_type)
        {

            itemView.imgOffice.visibility = View.VISIBLE
            itemView.imgHome.visibility = View.GONE
        }

        // Hides the divider under the last row only; with three addresses, that is position 2.
        if (position == arrListAddress.size - 1) {
            itemView.viewBottomLine.visibility = View.GONE
        }   else {
            itemView.viewBottomLine.visibility = View.VISIBLE
        }


        itemView.txtName.setTypeface(Global.fontBold)
        itemView.txtAddress.setTypeface(Global.fontRegular)
        itemView.txtPhone.setTypeface(Global.fontMedium)
        itemView.txtDefaultAddress.setTypeface(Global.fontMedium)
        itemView.txtEdit.setTypeface(Global.fontMedium)
        itemView.txtRemove.setTypeface(Global.fontMedium)
        itemView.txtMakeDefault.setTypeface(Global.fontMedium)

        //====== ListItem ClickListeners ====== ======
        itemView.txtEdit.setOnClickListener {
            // The position is captured at bind time, so the listener reports the index this row
            // had when it was last bound.
            interfaceAddressListing.onAddressClickEvent("editAddress", position)
        }

        // Both the make-default link and a tap anywhere on the row send "changeAddress".
        itemView.txtMakeDefault.setOnClickListener {
            interfaceAddressListing.onAddressClickEvent("changeAddress", position)
        }

        itemView.relMainHolder.setOnClickListener {
            interfaceAddressListing.onAddressClickEvent("changeAddress", position)
        }
    }
}
