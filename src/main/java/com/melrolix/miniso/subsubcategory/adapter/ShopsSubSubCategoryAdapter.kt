/*
 * Displays a list of category models as rows, each showing the name and a thumbnail in a
 * fixed-size image view, and passes row taps to a ShopSubSubCategoryInterface callback.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder hands the shared list, the
 * position and the callback to ItemViewHolder.bind, which fills the views. The adapter reads the
 * list it was given directly, so whoever owns that list must call a notify method after changing
 * it.
 */
package com.melrolix.miniso.subsubcategory.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.shops.model.CategoryResponseModel
import com.melrolix.miniso.subsubcategory.interfaces.ShopSubSubCategoryInterface
import kotlinx.android.synthetic.main.lv_item_shop_subcategory_listing.view.*

class ShopsSubSubCategoryAdapter(
    private val arrListSubCategory: ArrayList<CategoryResponseModel>,
    private val shopSubSubCategoryInterface: ShopSubSubCategoryInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Keeps the parent's context, which bind casts to Activity, so the RecyclerView's context must
    // be an Activity.
    class ItemViewHolder(view: View, private val mActivity: Context) : RecyclerView.ViewHolder(view) {
        fun bind(
            arrListSubCategory: ArrayList<CategoryResponseModel>,
            position: Int,
            shopSubSubCategoryInterface: ShopSubSubCategoryInterface
        ) {
            val categoryModel = arrListSubCategory[position]
            itemView.txtName.text = categoryModel?.name

            val params = LinearLayout.LayoutParams(
                Global.getDimension(mActivity as Activity, 27),
                Global.getDimension(mActivity, 27)
            )
            itemView.ivImage.layoutParams = params
            Global.loadImagesUsingGlide(mActivity, categoryModel?.thumbnail_image, itemView.ivImage)

            itemView.txtName.typeface = Global.fontRegular

            itemView.relMainHolder.setOnClickListener {
                // Sends the tag "subCategoryClick" with the position captured when the row was
                // bound; the receiver switches on that tag.
                shopSubSubCategoryInterface.onSubSubCategoryClickEvent("subCategoryClick", position)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_shop_subcategory_listing, parent, false)
        return ItemViewHolder(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListSubCategory.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListSubCategory, position, shopSubSubCategoryInterface)
        }
    }
}
