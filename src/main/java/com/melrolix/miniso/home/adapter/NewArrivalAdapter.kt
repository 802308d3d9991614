/*
 * Shows a horizontal row of product cards for a RecyclerView, one card per entry of
 * arrListProducts. onBindViewHolder hands the list, position and isFrom to ItemViewHolder.bind,
 * which sizes the card, fills in name, prices, image, discount badge, wishlist icon and sold-out
 * label, and sets click listeners. Clicks go back to the OnHomeItemClick callback as an action
 * string with isFrom and the position, so the callback decides what happens.
 */
package com.melrolix.miniso.home.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.interfaces.OnHomeItemClick
import com.melrolix.miniso.home.model.ProductItemModel
import kotlinx.android.synthetic.main.rv_home_popular_items.view.*

class NewArrivalAdapter(private val arrListProducts: ArrayList<ProductItemModel>,
                           private val mActivity: Context,
                           private val isFrom:String,
                           private val interfaceHomeItemClick: OnHomeItemClick): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Every view type inflates the same card layout, and parent.context is passed on as the
    // holder's context.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ItemViewHolder(inflater.inflate(R.layout.rv_home_popular_items, parent, false),parent.context)
    }

    override fun getItemCount(): Int {
        return arrListProducts.size
    }

    // Only an ItemViewHolder is bound; any other holder type is left as it is.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListProducts, position,isFrom,interfaceHomeItemClick)
            }
        }
    }

    // The Context passed in is parent.context, and the "as Activity" cast below throws if it is
    // not an Activity, so this adapter only works inside an Activity.
    class ItemViewHolder(view: View, private val mActivity: Context) : RecyclerView.ViewHolder(view) {
        fun bind(arrListProducts: ArrayList<ProductItemModel>, position: Int,
        isFrom:String,interfaceHomeItemClick: OnHomeItemClick) {
            val model = arrListProducts[position]


            // Each card gets the width from Global.getDimension(…, 118) and wraps its height,
            // whatever the screen or content.
            val params = LinearLayout.LayoutParams(Global.getDimension(mActivity as Activity, 118), LinearLayout.LayoutParams.WRAP_CONTENT)
            // Only the first card gets a start margin, and each card gets an end margin. With 4 on
            // both sides, the first card sits 4 from the edge and each gap between cards is a
            // single 4.
            if (position==0){
                params.marginStart = Global.getDimension(mActivity, 4)
            }
            params.marginEnd = Global.getDimension(mActivity, 4)
            this.itemView.linMainHolder.layoutParams = params


            // The image area is fixed at Global.getDimension values for 118 by 162, so every
            // card's picture has the same box.
            val paramsImage = RelativeLayout.LayoutParams(Global.getDimension(mActivity, 118), Global.getDimension(mActivity, 162))
            this.itemView.ivImage.layoutParams = paramsImage

            // A missing name or price falls back to an empty string before it is shown or
            // formatted.
            this.itemView.txtName.text = model?.name ?: ""
            this.itemView.txtRegularPrice.text = Global.setPriceWithCurrency(mActivity,model?.price ?: "")
            this.itemView.txtFinalPrice.text = Global.setPriceWithCurrency(mActivity,model?.final_price ?: "")

            Global.loadImagesUsingGlide(mActivity, model?.image ?: "",
                this.itemView.ivImage)

            // A discount above 0 shows the badge with the percentage text, strikes through the
            // regular price and shows the final price in red. Otherwise the badge and regular
            // price are hidden and only the final price shows, in black.
            if (Global.getDiscountedPrice(model?.final_price ?: "",model?.price ?: "") > 0) {
                this.itemView.relDiscount.visibility = View.VISIBLE
                this.itemView.txtDiscount.text = "${Global.getDiscountedPrice(model?.final_price,model?.price)}${mActivity.getString(R.string.percentage_off)}"

                this.itemView.txtRegularPrice.paintFlags = this.itemView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                this.itemView.txtRegularPrice.visibility = View.VISIBLE
                this.itemView.txtFinalPrice.visibility = View.VISIBLE
                this.itemView.txtFinalPrice.setTextColor(mActivity.resources.getColor(R.color.red))
            } else {
                this.itemView.relDiscount.visibility = View.GONE
                this.itemView.txtRegularPrice.visibility = View.GONE
                this.itemView.txtFinalPrice.visibility = View.VISIBLE
                this.itemView.txtFinalPrice.setTextColor(mActivity.resources.getColor(R.color.black))
            }

            // A wishlist_item_id of 0 means the item is not wishlisted and gets the unselected
            // icon. Any other value gets the red icon.
            if (model?.wishlist_item_id == 0) {
                this.itemView.ivWishlist.setImageDrawable(mActivity.resources.getDrawable(R.drawable.ic_wishlist_unselected))
            } else {
                this.itemView.ivWishlist.setImageDrawable(mActivity.resources.getDrawable(R.drawable.ic_wishlist_red))
            }


            // The discount badge is turned 180 degrees when the app language is not English.
            if (!Global.isEnglishLanguage(mActivity)) {
                this.itemView.ivDiscount.rotation = 180f
            }

            // INVISIBLE keeps the sold-out label's space in the layout. A false or null is_salable
            // shows it.
            if (model?.is_salable == true) {
                this.itemView.txtSoldOut.visibility = View.INVISIBLE
            } else {
                this.itemView.txtSoldOut.visibility = View.VISIBLE
            }

            this.itemView.txtName.typeface = Global.fontMedium
            this.itemView.txtRegularPrice.typeface = Global.fontMedium
            this.itemView.txtFinalPrice.typeface = Global.fontBold
            this.itemView.txtDiscount.typeface = Global.fontBold
            this.itemView.txtSoldOut.typeface = Global.fontBold


            // The position is captured at bind time and sent with the "openProduct" action.
            this.itemView.setOnClickListener {
                interfaceHomeItemClick.onItemClick("openProduct", isFrom, position)
            }

            // This uses the same wishlist_item_id check as the icon, so a card showing the red
            // icon sends "removeWishList" and an unselected one sends "addWishList".
            this.itemView.ivWishlist.setOnClickListener {
                if (model?.wishlist_item_id == 0) {
                    interfaceHomeItemClick.onItemClick("addWishList", isFrom, position)
                } else {
                    interfaceHomeItemClick.onItemClick("removeWishList", isFrom, position)
                }
            }
        }
    }
}
