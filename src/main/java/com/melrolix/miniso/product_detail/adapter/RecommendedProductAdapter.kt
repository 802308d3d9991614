/*
 * Builds fixed-size product cards for a RecyclerView from a list of ProductDetailRelatedItemsModel
 * and reports taps back through a SimilarProductInterface. The adapter keeps the list and the
 * callback, and it makes one ItemViewHolder per row. onBindViewHolder passes the whole list, the
 * position and the callback into bind. bind fills in the texts, image, prices, discount badge and
 * wishlist icon, then sets click listeners. Each listener sends an action string and the row
 * position to onProductClickEvent, and the callback decides what to do with it.
 */
package com.melrolix.miniso.product_detail.adapter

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
import com.melrolix.miniso.product_detail.interfaces.SimilarProductInterface
import com.melrolix.miniso.product_detail.model.ProductDetailRelatedItemsModel
import java.util.Locale

/**
 * The list reference is stored as given and getItemCount reads its size on every call, so any
 * change to the list must be followed by the usual notify calls on the adapter.
 */
class RecommendedProductAdapter(
    private val arrListRecommendedProduct: ArrayList<ProductDetailRelatedItemsModel>,
    private val interfaceRecommendedProduct: SimilarProductInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_recommended_product, parent, false)
        // The parent's context goes into the holder as mActivity, and bind casts it to Activity,
        // so the RecyclerView must be hosted by an Activity context or binding throws
        // ClassCastException.
        return ItemViewHolder(itemView, parent.context)
    }


    override fun getItemCount(): Int {
        return arrListRecommendedProduct.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ItemViewHolder is ever created here, so the when has no other branch to bind.
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListRecommendedProduct,position, interfaceRecommendedProduct)
            }
        }
    }

    class ItemViewHolder(view: View, private val mActivity: Context) : RecyclerView.ViewHolder(view) {

        fun bind(
            arrListRecommendedProduct: ArrayList<ProductDetailRelatedItemsModel>,
            position: Int, interfaceRecommendedProduct: SimilarProductInterface
        ) {
            // position must be a valid index into the list, or this lookup throws.
            val singleItem = arrListRecommendedProduct[position]
            // A new params object is built on every bind, so a recycled card that earlier sat at
            // position 0 does not keep that item's start margin.
            val params = LinearLayout.LayoutParams(
                Global.getDimension(mActivity as Activity, 147),
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Only the first card gets the start margin, while every card gets the end margin, so
            // the list starts indented and the cards are spaced evenly.
            if (position == 0) {
                params.setMarginStart(mActivity.resources.getDimension(R.dimen._15sdp).toInt())
            }
            params.setMarginEnd(mActivity.resources.getDimension(R.dimen._5sdp).toInt())
            itemView.findViewById<LinearLayout>(R.id.linMainHolder).layoutParams = params

            // The image size comes from Global.getDimension with 147 by 202, so its width matches
            // the card width set above.
            val paramsIvProduct = RelativeLayout.LayoutParams(
                Global.getDimension(mActivity, 147),
                Global.getDimension(mActivity, 202)
            )
            itemView.findViewById<ImageView>(R.id.ivImage).layoutParams = paramsIvProduct

            // A null field gives an empty name, empty prices and no image URL, not a
            // crash.
            itemView.findViewById<TextView>(R.id.txtName).text = singleItem.name ?: ""
            itemView.findViewById<TextView>(R.id.txtRegularPrice).text =
                Global.setPriceWithCurrency(
                    mActivity,
                    singleItem.price ?: ""
                )
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text =
                Global.setPriceWithCurrency(
                    mActivity,
                    singleItem.final_price ?: ""
                )
            // The host in the image URL is rewritten before the URL is handed to the Glide helper,
            // and a null image still passes an empty string.
            Global.loadImagesUsingGlide(
                mActivity, (singleItem.image ?: "").replace(
                    "s3.minisokw.com",
                    "minisokw.com"
                ), itemView.findViewById<ImageView>(R.id.ivImage)
            )

            // The sold-out label is reset on every bind because a recycled view may still show it
            // from an earlier item.
            itemView.findViewById<TextView>(R.id.txtSoldOut).visibility = View.INVISIBLE

            // The type check ignores case, and a null type falls to the view-details branch. For
            // example, type "Simple" with is_salable true and remaining_qty null counts as zero
            // stock, so the card shows sold out and the notify-me label.
            if ((singleItem.type?.lowercase(Locale.getDefault())) == "simple") {
                // Comparing with true treats a null is_salable as not salable.
                if (singleItem.is_salable == true) {
                    if ((singleItem.remaining_qty ?: 0) > 0) {
                        itemView.findViewById<TextView>(R.id.txtViewDetails).text =
                            mActivity.getString(R.string.buy_now)
                    }else{
                        itemView.findViewById<TextView>(R.id.txtSoldOut).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtViewDetails).text =
                            mActivity.getString(R.string.notify_me)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.txtSoldOut).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtViewDetails).text =
                        mActivity.getString(R.string.notify_me)
                }
            } else {
                itemView.findViewById<TextView>(R.id.txtViewDetails).text =
                    mActivity.getString(R.string.view_details)
            }



            // Both prices go to Global.getDiscountedPrice, and any positive result switches the
            // card to the discounted layout.
            val discount: Int = Global.getDiscountedPrice(singleItem.final_price ?: "", singleItem.price ?: "")
            if (discount > 0) {
                itemView. findViewById<RelativeLayout>(R.id.relDiscount).visibility = View.VISIBLE
                // The badge text is the discount number followed by the percentage_off string.
                itemView. findViewById<TextView>(R.id.txtDiscount).text =
                    "" + Global.getDiscountedPrice(
                        singleItem.final_price,
                        singleItem.price
                    ) + mActivity.getString(R.string.percentage_off)
                // A struck-through regular price next to a red final price marks the item as on
                // sale.
                itemView. findViewById<TextView>(R.id.txtRegularPrice).setPaintFlags(itemView. findViewById<TextView>(R.id.txtRegularPrice).getPaintFlags() or  Paint.STRIKE_THRU_TEXT_FLAG)
                itemView. findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                itemView. findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                itemView. findViewById<TextView>(R.id.txtFinalPrice).setTextColor(mActivity.resources.getColor(R.color.red))
            } else {
                // When there is no discount, only the final price shows, in black.
                itemView. findViewById<RelativeLayout>(R.id.relDiscount).visibility = View.GONE
                itemView. findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                itemView. findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                itemView. findViewById<TextView>(R.id.txtFinalPrice).setTextColor(mActivity.resources.getColor(
                    R.color.black
                ))
            }

            // A wishlist_item_id of 0 means the item is not in the wishlist, and any other value
            // shows the red icon.
            if (singleItem.wishlist_item_id == 0) itemView. findViewById<ImageView>(R.id.ivWishlist).setImageDrawable(
                mActivity.resources.getDrawable(
                    R.drawable.ic_wishlist_unselected
                )
            ) else itemView. findViewById<ImageView>(R.id.ivWishlist).setImageDrawable(
                mActivity.resources.getDrawable(
                    R.drawable.ic_wishlist_red
                )
            )

            // For any language other than English, the discount badge image is turned 180 degrees.
            if (!Global.isEnglishLanguage(mActivity)) itemView. findViewById<ImageView>(R.id.ivDiscount).rotation = 180f


            itemView. findViewById<TextView>(R.id.txtName).setTypeface(Global.fontMedium)
            itemView. findViewById<TextView>(R.id.txtRegularPrice).setTypeface(Global.fontMedium)
            itemView. findViewById<TextView>(R.id.txtFinalPrice).setTypeface(Global.fontBold)
            itemView. findViewById<TextView>(R.id.txtDiscount).setTypeface(Global.fontBold)
            itemView. findViewById<TextView>(R.id.txtViewDetails).setTypeface(Global.fontBold)
            itemView. findViewById<TextView>(R.id.txtSoldOut).setTypeface(Global.fontBold)


            // The listener captures singleItem and position from this bind call, and it is
            // replaced whenever the holder is bound again.
            itemView. findViewById<ImageView>(R.id.ivWishlist).setOnClickListener(View.OnClickListener {
                if (singleItem.wishlist_item_id == 0) {
                    // add product to wishlist...
                    interfaceRecommendedProduct.onProductClickEvent("addWishList", position)
                } else {
                    // remove product from wishlist...
                    interfaceRecommendedProduct.onProductClickEvent("removeWishList", position)
                }
            })

            // This repeats the label's conditions: a simple, salable item with stock above 0 sends
            // addToCart, and the label at that point reads buy now.
            itemView. findViewById<TextView>(R.id.txtViewDetails).setOnClickListener(View.OnClickListener {
                // The action follows the label: type, salable and remaining quantity.
                if ((singleItem.type?.lowercase(Locale.getDefault())) == "simple") {
                    if (singleItem.is_salable == true && (singleItem.remaining_qty ?: 0) > 0) {
                        interfaceRecommendedProduct.onProductClickEvent("addToCart", position)
                    } else {
                        interfaceRecommendedProduct.onProductClickEvent("notifyMe", position)
                    }
                } else {
                    interfaceRecommendedProduct.onProductClickEvent("openProduct", position)
                }
            })

            // A tap anywhere else on the card opens the product, whatever its type or stock.
            itemView. findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener(View.OnClickListener {
                interfaceRecommendedProduct.onProductClickEvent("openProduct", position)
            })
        }
    }
}
