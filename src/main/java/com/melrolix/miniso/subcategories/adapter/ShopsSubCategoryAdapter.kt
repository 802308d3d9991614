/*
 * Binds a list of CategoryResponseModel entries into RecyclerView rows, each showing a name and a
 * thumbnail, and reports row taps back through ShopSubCategoryInterface. The adapter stores the
 * caller's list object itself, so the owner can change that list and call notifyDataSetChanged to
 * refresh the rows. onCreateViewHolder inflates a row and passes the parent's context to
 * ItemViewHolder. onBindViewHolder then forwards the whole list, the position and the listener to
 * bind, which reads the entry at that position.
 */
package com.melrolix.miniso.subcategories.adapter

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
import com.melrolix.miniso.subcategories.interfaces.ShopSubCategoryInterface
import kotlinx.android.synthetic.main.lv_item_shop_subcategory_listing.view.*

class ShopsSubCategoryAdapter(
    private val arrListSubCategory: ArrayList<CategoryResponseModel>,
    private val shopSubCategoryInterface: ShopSubCategoryInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_shop_subcategory_listing, parent, false)
        // The parent's context is kept because bind casts it to Activity for Global.getDimension,
        // so the RecyclerView must sit in an Activity context or that cast throws.
        return ItemViewHolder(itemView, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListSubCategory.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListSubCategory, position, shopSubCategoryInterface)
        }
    }

    class ItemViewHolder(view: View, private val mActivity: Context) :
        RecyclerView.ViewHolder(view) {
        fun bind(
            arrListSubCategory: ArrayList<CategoryResponseModel>,
            position: Int,
            shopSubCategoryInterface: ShopSubCategoryInterface
        ) {
            val model = arrListSubCategory[position]

            itemView.txtName.text = model?.name
            val layoutParams = LinearLayout.LayoutParams(
                Global.getDimension(mActivity as Activity, 27),
                Global.getDimension(mActivity, 27)
            )
            itemView.ivImage.layoutParams = layoutParams
            Global.loadImagesUsingGlide(mActivity, model?.thumbnail_image, itemView.ivImage)
            itemView.txtName.typeface = Global.fontMedium
            itemView.relMainHolder.setOnClickListener {
                // The position captured at bind time is sent with the fixed tag
                // "subCategoryClick", and the listener checks that tag before acting.
                shopSubCategoryInterface.onSubCategoryClickEvent("subCategoryClick", position)
            }
        }
    }
}
