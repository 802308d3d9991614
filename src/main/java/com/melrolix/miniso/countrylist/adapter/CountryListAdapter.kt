/*
 * Lists countries in a RecyclerView, one row per CountryModel showing the name with its dial code,
 * and marks the row whose dial code equals selectedCountry with a check icon and a semibold font.
 * The adapter holds the list, the selected dial code and the callback. onCreateViewHolder inflates
 * lv_item_countries, and onBindViewHolder hands the list, position, selection and callback to
 * ItemViewHolder.bind, which fills the row. A tap reports only the row index and the action
 * "selectCountry", so the caller must read the country from the same list it passed in.
 */
package com.melrolix.miniso.countrylist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.countrylist.interfaces.CountryListInterface
import com.melrolix.miniso.countrylist.model.CountryModel
import com.melrolix.miniso.helper.Global

/**
 * selectedCountry is matched against dial_code, not code or id, so every country that shares that
 * dial code is shown as checked.
 */
class CountryListAdapter(
    private val arrListCountries: ArrayList<CountryModel>,
    private val selectedCountry: String,
    private val countryListInterface: CountryListInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ItemViewHolder(
        view: View,
        private val mActivity: Context,
        selectedCountry: String,
        countryListInterface: CountryListInterface
    ) : RecyclerView.ViewHolder(view) {
        fun bind(
            arrListCountries: ArrayList<CountryModel>,
            position: Int,
            selectedCountry: String,
            countryListInterface: CountryListInterface
        ) {
            val model = arrListCountries[position]
            // For example, name "India" with dial_code "+91" shows as "India (+91)".
            itemView.findViewById<TextView>(R.id.txtName).text = model.name+" ("+model.dial_code+")"
            // Both branches set visibility and typeface because holders are recycled, and a reused
            // row would otherwise keep the previous row's check mark and font.
            if (model.dial_code == selectedCountry) {
                itemView.findViewById<ImageView>(R.id.ivCheck).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontSemiBold
            } else {
                itemView.findViewById<ImageView>(R.id.ivCheck).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontRegular
            }
            // The listener is replaced on each bind, so it always reports the position this holder
            // was last bound to.
            itemView.findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener {
                countryListInterface.onClick(position,"selectCountry")
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_countries, parent, false)
        return ItemViewHolder(view,parent.context,selectedCountry,countryListInterface)
    }

    /**
     * Get number of items in the adapter
     */
    override fun getItemCount(): Int {
        return arrListCountries.size
    }

    /**
     * Bind the data to view
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only creates ItemViewHolder, and this check makes the cast to reach
        // bind.
        if (holder is ItemViewHolder){
            holder.bind(arrListCountries,position,selectedCountry,countryListInterface)
        }
    }

}
