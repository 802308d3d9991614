/*
 * Shows related products as cards, one per ProductDetailRelatedItemsModel in the list passed in,
 * and turns taps into string-coded events for the SimilarProductInterface callback. The adapter
 * only reports the list size and hands each ItemViewHolder the whole list, its position and the
 * callback. The holder then sets sizes, name, prices, stock state, discount badge, wishlist icon
 * and fonts, and wires three click listeners. Every event carries the bound position, so the
 * receiver must look the product up in that same list, which the adapter stores by reference.
 */
package com.melrolix.miniso.product_detail.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.product_detail.interfaces.SimilarProductInterface
import com.melrolix.miniso.product_detail.model.ProductDetailRelatedItemsModel
import kotlinx.android.synthetic.main.lv_item_similar_product.view.*
import java.util.ArrayList

class SimilarProductAdapter(
    private val arrListSimilarProduct: ArrayList<ProductDetailRelatedItemsModel>,
    private val interfaceSimilarProduct: SimilarProductInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @NonNull
    override fun onCreateViewHolder(
        @NonNull parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_similar_product, parent, false)
        // The parent's context becomes the holder's context, and bind casts it to Activity, so the
        // list must sit in an Activity context or that cast throws.
        return ItemViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListSimilarProduct.size
    }

    /**
     * onCreateViewHolder only ever creates ItemViewHolder, so this check always passes in this
     * adapter.
     */
    override fun onBindViewHolder(@NonNull holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder)
            holder.bind(arrListSimilarProduct, position, interfaceSimilarProduct)
    }


    class ItemViewHolder(view: View, private val mActivity: Context) :
        RecyclerView.ViewHolder(view) {

        fun bind(
            arrListSimilarProduct: ArrayList<ProductDetailRelatedItemsModel>,
            position: Int,
            interfaceSimilarProduct: SimilarProductInterface
        ) {

            val objSimilarProduct = arrListSimilarProduct[position]

            // New params are built on every bind, so a reused view never keeps the 15sdp start
            // margin that only the card at position 0 gets. Every card gets a 5sdp end margin.
            val linearLayoutParams = LinearLayout.LayoutParams(Global.getDimension(mActivity as Activity, 147), LinearLayout.LayoutParams.MATCH_PARENT)
            if (position == 0)
                linearLayoutParams.marginStart = mActivity.resources.getDimension(R.dimen._15sdp).toInt()
            linearLayoutParams.marginEnd = mActivity.resources.getDimension(R.dimen._5sdp).toInt()
            itemView.linMainHolder.layoutParams = linearLayoutParams

            //image
            val ivLayoutParams = RelativeLayout.LayoutParams(Global.getDimension(mActivity, 147),
                Global.getDimension(mActivity, 202))
            itemView.ivImage.layoutParams = ivLayoutParams

            // A null name shows as empty text.
            itemView.txtName.text = objSimilarProduct.name ?: ""

            //prices
            itemView.txtRegularPrice.text = Global.setPriceWithCurrency(mActivity, objSimilarProduct.price ?: "")
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(mActivity, objSimilarProduct.final_price ?: "")

            //image
            val url = (objSimilarProduct.image ?: "").replace("s3.minisokw.com", "minisokw.com")
            Global.loadImagesUsingGlide(mActivity, url, itemView.ivImage)

            // This is reset first because holders are reused; only the unsold branches below make
            // it visible again.
            itemView.txtSoldOut.visibility = View.INVISIBLE

            // For example, type "Simple" with is_salable true and remaining_qty 3 gives the buy
            // now label. With remaining_qty null it counts as 0, so sold out shows and the button
            // reads notify me. An is_salable of null or false counts as not salable. A null or
            // non-simple type gets view details.
            if (objSimilarProduct.type?.toLowerCase() == "simple") {
                if (objSimilarProduct.is_salable == true) {
                    if ((objSimilarProduct.remaining_qty ?: 0) > 0) {
                        itemView.txtViewDetails.text = mActivity.getString(R.string.buy_now)
                    } else {
                        //out of stock
                        itemView.txtSoldOut.visibility = View.VISIBLE
                        itemView.txtViewDetails.text = mActivity.getString(R.string.notify_me)
                    }

                } else {
                    //not sellable
                    itemView.txtSoldOut.visibility = View.VISIBLE
                    itemView.txtViewDetails.text = mActivity.getString(R.string.notify_me)
                }
            } else {
                itemView.txtViewDetails.text = mActivity.getString(R.string.view_details)
            }


            // The discount comes from the final and regular prices. Only a positive result shows
            // the badge, a red final price and a struck-through regular price; otherwise only the
            // final price shows, in black.
            if (Global.getDiscountedPrice(objSimilarProduct.final_price ?: "", objSimilarProduct.price ?: "") > 0) {

                itemView.relDiscount.visibility = View.VISIBLE
                itemView.txtDiscount.text = Global.getDiscountedPrice(objSimilarProduct.final_price, objSimilarProduct.price).toString() + mActivity.getString(R.string.percentage_off)
                itemView.txtRegularPrice.paintFlags = itemView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.txtRegularPrice.visibility = View.VISIBLE
                //show final price
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(mActivity.resources.getColor(R.color.red))

            } else {
                itemView.relDiscount.visibility = View.GONE
                itemView.txtRegularPrice.visibility = View.GONE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(mActivity.resources.getColor(R.color.black))
            }


            // A wishlist_item_id of 0 means the item is not in the wishlist; any other value shows
            // the filled red icon.
            if (objSimilarProduct.wishlist_item_id == 0) {
                itemView.ivWishlist.setImageDrawable(mActivity.resources.getDrawable(R.drawable.ic_wishlist_unselected))
            } else {
                itemView.ivWishlist.setImageDrawable(mActivity.resources.getDrawable(R.drawable.ic_wishlist_red))
            }

            // In non-English languages the discount badge image is turned upside down.
            if (! Global.isEnglishLanguage(mActivity)) {
                itemView.ivDiscount.rotation=180f

            }



            //font set
            itemView.txtName.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontMedium
            itemView.txtFinalPrice.typeface = Global.fontBold
            itemView.txtDiscount.typeface = Global.fontBold
            itemView.txtViewDetails.typeface = Global.fontBold
            itemView.txtSoldOut.typeface = Global.fontBold


            // The listener reads the model captured at this bind, so it sends add or remove to
            // match the icon shown when the row was bound.
            itemView.ivWishlist.setOnClickListener {
                if (objSimilarProduct.wishlist_item_id == 0) {
                    //add to wishlist
                    interfaceSimilarProduct.onProductClickEvent("addWishList", position)
                } else {
                    //remove wishlist
                    interfaceSimilarProduct.onProductClickEvent("removeWishList", position)
                }
            }

            itemView.txtViewDetails.setOnClickListener {
                // This mirrors the label logic above: buy now sends addToCart, notify me sends
                // notifyMe and view details sends openProduct. Both places must change together or
                // a label will trigger the wrong action.
                if (objSimilarProduct.type?.toLowerCase() == "simple") {
                    if (objSimilarProduct.is_salable == true && (objSimilarProduct.remaining_qty ?: 0) > 0) {
                        //simple product
                        interfaceSimilarProduct.onProductClickEvent("addToCart", position)
                    } else {
                        //notify me
                        interfaceSimilarProduct.onProductClickEvent("notifyMe", position)
                    }
                } else {
                    interfaceSimilarProduct.onProductClickEvent("openProduct", position) //here open product for non-simple products
                }

            }

            // A tap on the card itself opens the product, whatever its type or stock.
            itemView.linMainHolder.setOnClickListener {
                interfaceSimilarProduct.onProductClickEvent("openProduct", position)
            }

        }

    }
}
