/*
 * Binds one category row: it sizes the banner image to a fixed height, loads the banner through
 * Glide, shows the name in bold and reports row clicks through ShopsCategoryInterface. The adapter
 * calls bind for each visible position and passes in the list it currently shows.
 */
package com.melrolix.miniso.shops.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.shops.interfaces.ShopsCategoryInterface
import com.melrolix.miniso.shops.model.CategoryResponseModel

class ItemViewHolder(view: View, val mActivity: Context) : RecyclerView.ViewHolder(view) {

    fun bind(
        arrListCategories: ArrayList<CategoryResponseModel?>, position: Int,
        interfaceShopsCategory: ShopsCategoryInterface
    ) {
        val categoryModel = arrListCategories[position]

        // The context must be an Activity for this cast; Global.getDimension turns 100 into the
        // image height, and the width fills the parent.
        itemView.findViewById<ImageView>(R.id.imgCategories).layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Global.getDimension(mActivity as Activity, 100)
            )
        Global.loadImagesUsingGlide(
            mActivity,
            categoryModel?.banner_image_url ?: "",
            itemView.findViewById(R.id.imgCategories)
        )
        itemView.findViewById<TextView>(R.id.txtName).text = categoryModel?.name
        itemView.findViewById<TextView>(R.id.txtName).typeface = Global.getFontBold()

        itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener(View.OnClickListener {
            // The reported position indexes the list passed to bind, which after filtering may
            // differ from the full category list.
            interfaceShopsCategory.onCategoryClickEvent("categoryClick", position)
        })
    }
}
