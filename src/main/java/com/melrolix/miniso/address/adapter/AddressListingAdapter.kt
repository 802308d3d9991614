package com.melrolix.miniso.address.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.SessionManager
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

/**
 * Backs a list of saved addresses and reports row actions to interfaceAddressListing with an
 * action code: 1 is edit, 2 is delete.
 */
class AddressListingAdapter(private val arrListAddress: ArrayList<AddressListingDataModel>, private val interfaceAddressListing: AddressInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.getContext())
        val listItem: View = layoutInflater
            .inflate(R.layout.lv_item_address_listing, parent, false)
        return ItemViewHolder(listItem, parent.getContext())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListAddress, position, interfaceAddressListing)
        }
    }

    override fun getItemCount(): Int {
        return arrListAddress.size
    }

    class ItemViewHolder(listItem: View, context: Context?) : RecyclerView.ViewHolder(listItem), KoinComponent {

        private val context: Context?
        private var txtAddress: TextView = listItem.findViewById(R.id.txtAddress)
        private lateinit var txtName: TextView
        private lateinit var txtEdit: TextView
        private lateinit var txtDelete: TextView
        /**
         * Resolved through Koin lazily, on the first bind that reads isLoggedIn, not when the
         * holder is built.
         */
        private val sessionManager: SessionManager by KoinJavaComponent.inject(SessionManager::class.java)

        fun bind(
            arrListAddress: ArrayList<AddressListingDataModel>,
            position: Int,
            interfaceAddressListing: AddressInterface
        ) {

            // Initialize
            txtName = itemView.findViewById(R.id.txtName)
            // Views are looked up again on every bind; only txtAddress is found once, at
            // construction.
            txtEdit = itemView.findViewById(R.id.txtEdit)
            txtDelete = itemView.findViewById(R.id.txtDelete)


            // When not logged in, edit is hidden but still takes up its space (INVISIBLE), and
            // only delete gets a listener.
            if (!sessionManager.isLoggedIn)
            {
                txtEdit.visibility = View.INVISIBLE
                // The position is captured when the row is bound, so the callback reports that
                // index, not a later one.
                txtDelete.setOnClickListener(View.OnClickListener { interfaceAddressListing.getAdapterCallbackAddressListing(arrListAddress[position].id, position, 2) })
            }
            else
            {
                // edit item
                txtEdit.setOnClickListener(View.OnClickListener { interfaceAddressListing.getAdapterCallbackAddressListing(arrListAddress[position].id, position, 1) })

                // delete item
                txtDelete.setOnClickListener(View.OnClickListener { interfaceAddressListing.getAdapterCallbackAddressListing(arrListAddress[position].id, position, 2) })
            }


            // Set font
            txtName.setTypeface(Global.fontBold)
            txtAddress.setTypeface(Global.fontRegular)
            txtEdit.setTypeface(Global.fontRegular)
            txtDelete.setTypeface(Global.fontRegular)

            // Data
            val fullName: String =
                (((arrListAddress[position].firstname + " " + arrListAddress[position].lastname
                        ?.trim()) + " | " + arrListAddress[position].postcode)
                        + " | " + arrListAddress[position].telephone)
            // The trim applies only to lastname. For example, "Ana", "Lee", "12345", "5550100"
            // gives "Ana Lee | 12345 | 5550100".
            txtName.setText(fullName)
            txtAddress.setText(arrListAddress[position].address)
        }

        init {

            // Context
            this.context = context
        }
    }
}
