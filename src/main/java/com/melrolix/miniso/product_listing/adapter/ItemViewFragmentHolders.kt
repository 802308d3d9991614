/*
 * Binds one filter option row: it shows the option's name, marks it with a tick and a medium font
 * when selected, and toggles that state on tap. A tap writes isSelected straight into the shared
 * option model and updates only this row's own views, without asking the adapter to rebind, and
 * then notifies the callback.
 */
package com.melrolix.miniso.product_listing.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.product_listing.interfaces.UpdateClearTextEvent
import com.melrolix.miniso.product_listing.model.ProductListingAllFilterModel

class ItemViewFragmentHolders(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    fun bind(selectedFilterItemPosition: Int, selectedFilterPosition: Int,
             onFilterItemClicked: UpdateClearTextEvent,
             arrListFilterDataApi: ArrayList<ProductListingAllFilterModel>) {

        // Finds the option through the group index and then the row index; the click listener
        // below captures this model, so each bind points the row at its current option.
        val selectedFilterItemModel = arrListFilterDataApi[selectedFilterPosition].options?.get(selectedFilterItemPosition)
        itemView.findViewById<TextView>(R.id.txtTitle).text = "${selectedFilterItemModel?.attribute_name}".trim()
        if (selectedFilterItemModel?.isSelected == true) {
            itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontMedium
            itemView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.imgTick).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
        }
        // For non-English languages the tick is mirrored horizontally.
        if (!Global.isEnglishLanguage(activity)) {
            itemView.findViewById<ImageView>(R.id.imgTick).rotationY = 180F
        }
        // A tap flips the state: a selected option becomes unselected with a regular font and a
        // hidden tick, and an unselected one gets the tick and a medium font.
        itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener {
            if (selectedFilterItemModel?.isSelected == true) {
                itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
                itemView.findViewById<ImageView>(R.id.imgTick).visibility = View.INVISIBLE
                selectedFilterItemModel?.isSelected = false
            } else {
                itemView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontMedium
                selectedFilterItemModel?.isSelected = true
            }
            // The callback always gets the same arguments, an empty string and false, whichever
            // way the option was toggled.
            onFilterItemClicked.onFilterItemClicked("", false)
        }
    }

}
