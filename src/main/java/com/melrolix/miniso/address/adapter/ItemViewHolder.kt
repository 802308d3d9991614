/*
 * Fills one saved-address row from the list entry at the given position: name, phone, default
 * state, address-type icon and formatted address. Each view is looked up with findViewById on
 * every bind rather than cached. The Edit, Make Default and Remove buttons each send a fixed
 * action string and the bound position to AddressInterface, which decides what to do.
 */
package com.melrolix.miniso.address.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.helper.Global

class ItemViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    fun bind(arrListAddress: ArrayList<AddressListingDataModel>, position: Int, interfaceAddressListing: AddressInterface) {
        itemView.findViewById<TextView>(R.id.txtName).text =
            arrListAddress[position].firstname + " " + arrListAddress[position].lastname

        // Builds the phone code, a space, then the formatted telephone number, with a null
        // telephone treated as empty. A null phone_code shows as the text "null".
        val addressPhone: String = arrListAddress[position].phone_code.toString() +
                " ".plus(Global.getFormattedPhoneNumber(arrListAddress[position].telephone ?: ""))

        // Only the first run of eight digits in a row is split 4+4, so "965 12345678" becomes "965
        // 1234 5678". Text with no such run is left unchanged.
        itemView.findViewById<TextView>(R.id.txtPhone).text =
            addressPhone.replaceFirst("(\\d{4})(\\d{4})".toRegex(), "$1 $2")

        // The value "0" shows the Make Default and Remove actions and hides the default badge. Any
        // other value does the opposite, so the default address offers neither action. The !!
        // throws if the field is null.
        if (arrListAddress[position].is_default_billing!!.equals("0")) {
            itemView.findViewById<TextView>(R.id.txtMakeDefault).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.txtDefaultAddress).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txtRemove).visibility = View.VISIBLE

        } else {
            itemView.findViewById<TextView>(R.id.txtMakeDefault).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txtDefaultAddress).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.txtRemove).visibility = View.GONE
        }

        // The match is exact and case-sensitive. A type other than "Home" or "Office" leaves both
        // icons as they already were in this view.
        if (arrListAddress[position].address_type.equals("Home")) {
            itemView.findViewById<ImageView>(R.id.imgHome).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imgOffice).visibility = View.GONE
        } else if (arrListAddress[position].address_type.equals("Office")) {
            itemView.findViewById<ImageView>(R.id.imgOffice).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imgHome).visibility = View.GONE
        }

        // Null address fields are passed as empty strings, so the formatter always gets non-null
        // text.
        itemView.findViewById<TextView>(R.id.txtAddress).text = Global.getFormattedAddressForListing(
            activity,
            arrListAddress[position].street ?: "",
            arrListAddress[position].address_line_2 ?: "",
            arrListAddress[position].city ?: "",
            arrListAddress[position].region ?: "",
            arrListAddress[position].block ?: "",
            arrListAddress[position].building_number ?: "",
            arrListAddress[position].apartment_number ?: "",
            arrListAddress[position].floor_number ?: "",
            arrListAddress[position].country ?: "",
            arrListAddress[position].postcode ?: "",
        )


        if (position == arrListAddress.size - 1) {
            itemView.findViewById<View>(R.id.viewBottomLine).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.viewBottomLine).visibility = View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.txtName).setTypeface(Global.fontBold)
        itemView.findViewById<TextView>(R.id.txtAddress).setTypeface(Global.fontRegular)
        itemView.findViewById<TextView>(R.id.txtPhone).setTypeface(Global.fontSemiBold);
        itemView.findViewById<TextView>(R.id.txtDefaultAddress).setTypeface(Global.fontSemiBold);

        itemView.findViewById<TextView>(R.id.txtEdit).setTypeface(Global.fontSemiBold);
        itemView.findViewById<TextView>(R.id.txtRemove).setTypeface(Global.fontSemiBold);
        itemView.findViewById<TextView>(R.id.txtMakeDefault).setTypeface(Global.fontSemiBold);

        // All three listeners capture the position from this bind call. The action strings
        // "editAddress", "defaultAddress" and "deleteAddress" must match what the AddressInterface
        // implementation checks for.
        itemView.findViewById<TextView>(R.id.txtEdit).setOnClickListener {
            interfaceAddressListing.onAddressClickEvent(
                "editAddress",
                position
            )

        }

        itemView.findViewById<TextView>(R.id.txtMakeDefault).setOnClickListener {

            interfaceAddressListing.onAddressClickEvent(
                "defaultAddress",
                position
            )
        }

        itemView.findViewById<TextView>(R.id.txtRemove).setOnClickListener {
            interfaceAddressListing.onAddressClickEvent(
                "deleteAddress",
                position
            )
        }

    }
}
