package com.melrolix.miniso.home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.home.interfaces.OnHomeItemClick
import com.melrolix.miniso.home.model.ItemDataModel

/**
 * One item_home_category row: the image and name of a featured category or series banner. A tap
 * opens its product list the way HomeBannerAdapter does, when the host is a HomeActivity.
 */
class ItemViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    fun bind(list: ArrayList<ItemDataModel>, position: Int, click: OnHomeItemClick) {
        val model = list[position]
        itemView.findViewById<TextView>(R.id.txtName).text = model.name ?: ""
        itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
        Global.loadImagesUsingGlide(context, model.image_url, itemView.findViewById<ImageView>(R.id.ivImage))
        itemView.setOnClickListener {
            if (!model.target_id.isNullOrEmpty() && context is HomeActivity) {
                context.loadHomeProductFragment(model.target_id, model.name ?: "", "home", "", "")
            }
        }
    }
}

/** The shop-by-series rows bind the same way. */
typealias ItemsViewHolder = ItemViewHolder
