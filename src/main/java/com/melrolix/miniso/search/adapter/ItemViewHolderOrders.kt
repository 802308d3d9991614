/*
 * Fills one search-result row from the model at the given position. It sets the title text and
 * font, hands the image to Global, and reports a tap on the row's main holder back to
 * SearchInterface.
 */
package com.melrolix.miniso.search.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.search.interfaces.SearchInterface
import com.melrolix.miniso.search.model.SearchDataModel

class ItemViewHolderOrders(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    fun bind(arrListSearch: ArrayList<SearchDataModel>, position:Int,interfaceSearch: SearchInterface){
        // Position must lie within arrListSearch, or the indexing throws
        // IndexOutOfBoundsException.
        val searchModel = arrListSearch[position]
        // A null name shows as empty text.
        itemView.findViewById<TextView>(R.id.txtTitle).text = searchModel?.name?:""
        Global.loadImagesUsingGlide(activity,searchModel?.image?:"",itemView.findViewById<ImageView>(R.id.imgProduct))
        itemView.findViewById<TextView>(R.id.txtTitle).setTypeface(Global.fontRegular)
        itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener {
            // The listener keeps the position given to this bind call, so a tap sends that index
            // with the tag searchClick; binding the view again replaces the listener.
            interfaceSearch.onSearchClick("searchClick",position)
        }
    }
}
