/*
 * Shows wishlist products in a RecyclerView, one row layout per item, and turns taps on a row into
 * string-keyed events for the caller. The adapter inflates each row and hands the list and
 * position to ItemViewHolder.bind. bind sets the action label, sold-out badge, prices, discount
 * badge and fonts. It then attaches listeners that call WishListInterface.onProductClickEvent with
 * a key such as "addToCart" or "openProduct" plus the row position.
 */
package com.melrolix.miniso.wishlist.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.wishlist.interfaces.WishListInterface
import com.melrolix.miniso.wishlist.model.WishListDataModel

import java.util.ArrayList

class WishListAdapter (private val arrWishList:ArrayList<WishListDataModel>, private val wishListInterface: WishListInterface): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_wishlist, parent, false)
        // parent.context becomes the holder's Context; bind later casts it to Activity for
        // Global.getDimension, so the RecyclerView must live in an Activity context.
        return ItemViewHolder(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrWishList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only returns ItemViewHolder, so this check passes for every row of
        // this adapter.
        if (holder is ItemViewHolder) {
            holder.bind(arrWishList, position,wishListInterface)
        }
    }

    /**
     * Every bind call looks up views with findViewById and rewrites every state it touches,
     * because a recycled row still carries the visibility, colour and text of the item it showed
     * before.
     */
    class ItemViewHolder( view: View, private val mActivity: Context) :
        RecyclerView.ViewHolder(view) {
        fun bind(arrWishList: ArrayList<WishListDataModel>, position: Int, wishListInterface: WishListInterface) {
            // position comes from the RecyclerView and is used as a direct index, so it must stay
            // within arrWishList.size.
            val model = arrWishList[position]
            val layoutParamsMain = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Add margin on right-side of LEFT cell for few products having ODD number of products.
            if (position % 2 == 0) {
                layoutParamsMain.marginEnd = Global.getDimension(mActivity as Activity, 5)
            }
            // The badge is reset here because the branches below only ever make it visible;
            // without this a recycled row could keep a stale sold-out badge.
            itemView.findViewById<TextView>(R.id.txtSoldOut).visibility = View.INVISIBLE
            // Type is lowercased, so "Simple" also matches; a null product or type yields null and
            // falls to the view-details label.
            when (model.product?.type?.toLowerCase()){
                "simple"->{
                    // is_salable being null is treated like false and shows the sold-out badge
                    // with the notify-me label.
                    when(model.product?.is_salable){
                        true->{

                            when{
                                (model.product?.remaining_qty ?: 0)>0 ->{
                                    itemView.findViewById<TextView>(R.id.txtViewDetails).text = mActivity.getString(R.string.move_to_cart)
                                }
                                else ->{
                                        itemView.findViewById<TextView>(R.id.txtSoldOut).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.txtViewDetails).text = mActivity.getString(R.string.notify_me)
                                }
                            }
                        }
                        else ->{
                            itemView.findViewById<TextView>(R.id.txtSoldOut).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.txtViewDetails).text = mActivity.getString(R.string.notify_me)
                        }
                    }
                }
                else ->{
                    itemView.findViewById<TextView>(R.id.txtViewDetails).text = mActivity.getString(R.string.view_details)
                }
            }

            // New image params are built on every bind: full width, with the height taken from
            // Global.getDimension.
            val ivImageParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Global.getDimension(
                mActivity as Activity,204))

            itemView.findViewById<ImageView>(R.id.ivImage).setLayoutParams(ivImageParams)
            // A null product or name shows an empty name instead of leaving the recycled row's old
            // text.
            itemView.findViewById<TextView>(R.id.txtName).text = model.product?.name ?: ""
            itemView.findViewById<TextView>(R.id.txtRegularPrice).text =
                Global.setPriceWithCurrency(mActivity, model.product?.price ?: "")
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text =
                Global.setPriceWithCurrency(mActivity, model.product?.final_price ?: "")

            Global.loadImagesUsingGlide(mActivity, model.product?.image ?: "", itemView.findViewById<ImageView>(R.id.ivImage))

            // The discount badge, the struck-through regular price and the red final price appear
            // only when Global.getDiscountedPrice returns more than 0 for final and regular price.
            if (Global.getDiscountedPrice(model.product?.final_price ?: "", model.product?.price ?: "") > 0) {
                itemView.findViewById<RelativeLayout>(R.id.relDiscount).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtDiscount).text =
                    Global.getDiscountedPrice(model.product?.final_price, model.product?.price)
                        .toString()+mActivity.getString(R.string.percentage_off)
                // The strike flag is OR-ed in to keep the existing paint flags. The else branch
                // hides this view rather than clearing the flag, so a recycled row never shows a
                // struck price while hidden.
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setPaintFlags(
                    itemView.findViewById<TextView>(R.id.txtRegularPrice).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
                )
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setVisibility(View.VISIBLE)
                // Both branches set the final-price colour, so a recycled row never keeps red from
                // a discounted item.
                itemView.findViewById<TextView>(R.id.txtFinalPrice)
                    .setTextColor(mActivity.getResources().getColor(R.color.red))
            } else {
                itemView.findViewById<RelativeLayout>(R.id.relDiscount).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtFinalPrice)
                    .setTextColor(mActivity.getResources().getColor(R.color.black))
            }

            // The discount icon is rotated 180 degrees for non-English languages.
            if (!Global.isEnglishLanguage(mActivity)) itemView.findViewById<ImageView>(R.id.ivDiscount).setRotation(
                180f
            )

            itemView.findViewById<TextView>(R.id.txtName).setTypeface(Global.getFontMedium())
            itemView.findViewById<TextView>(R.id.txtRegularPrice).setTypeface(Global.getFontMedium())
            itemView.findViewById<TextView>(R.id.txtFinalPrice).setTypeface(Global.getFontBold())
            itemView.findViewById<TextView>(R.id.txtDiscount).setTypeface(Global.getFontBold())
            itemView.findViewById<TextView>(R.id.txtViewDetails).setTypeface(Global.getFontBold())
            itemView.findViewById<TextView>(R.id.txtSoldOut).setTypeface(Global.getFontBold())

            // The lambda captures the position from this bind call, so the caller receives that
            // index for "deleteWishList".
            itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                wishListInterface.onProductClickEvent("deleteWishList",position)
            }

            itemView.findViewById<TextView>(R.id.txtViewDetails).setOnClickListener {
                // The click action is chosen from type, is_salable and remaining_qty, as the label
                // is, and the caller receives one of these string keys plus the bound position.
                when(model.product?.type?.toLowerCase()){
                    "simple"->{
                        when(model.product?.is_salable){
                            true->{
                                // This mirrors the label logic above: qty 2 sends "addToCart",
                                // matching "move to cart", and qty 0 or null sends "notifyMe",
                                // matching "notify me".
                                wishListInterface.onProductClickEvent(if ((model.product?.remaining_qty ?: 0) > 0) "addToCart" else "notifyMe",position)
                            }
                            else->{
                                wishListInterface.onProductClickEvent("notifyMe",position)
                            }
                        }
                    }
                    else -> wishListInterface.onProductClickEvent("openProduct",position)

                }
            }

            // A tap anywhere on the row opens the product, whatever its type or stock, unlike the
            // action button above.
            itemView.findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener {
                wishListInterface.onProductClickEvent("openProduct",position)
            }

        }

    }
}
