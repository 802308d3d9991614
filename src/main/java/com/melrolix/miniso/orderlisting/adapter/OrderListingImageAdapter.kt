/*
 * Fills the nested horizontal strip with one image tile per order item. Each tile's size is set in
 * code: a 64-wide container with an end margin, holding a 64 by 88 image that is loaded through
 * Global's Glide helper.
 */
package com.melrolix.miniso.orderlisting.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.orderlisting.model.OrderListingItemsItemModel
import kotlinx.android.synthetic.main.lv_item_orderlisting_image.view.*

class OrderListingImageAdapter(private val dataList: ArrayList<OrderListingItemsItemModel>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lv_item_orderlisting_image, parent, false))
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The context must be an Activity, or this cast throws. The container is 64 wide through
        // Global.getDimension, fills the strip's height, and leaves a _5sdp gap after each tile.
        var layoutParams = RelativeLayout.LayoutParams(Global.getDimension((context as Activity),64),RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.marginEnd = context.resources.getDimension(R.dimen._5sdp).toInt()

        holder.itemView.relImage.layoutParams = layoutParams

        // After the cast above, Kotlin treats context as an Activity, so the later calls pass it
        // without casting again. The image's own params are fixed at 64 by 88.
        layoutParams = RelativeLayout.LayoutParams(Global.getDimension(context,64),Global.getDimension(context,88))
        holder.itemView.imgOrder.layoutParams = layoutParams

        Global.loadImagesUsingGlide(context, dataList[position]?.image, holder.itemView.imgOrder)
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        // Returns one tile per item, so an order with an empty items list shows an empty strip.
        return dataList.size
    }

    // holds the view for adding it to image view
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
