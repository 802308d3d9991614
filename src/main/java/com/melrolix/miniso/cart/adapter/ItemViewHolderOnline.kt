/*
 * Fills one cart row from a CartItemModel: it sizes the row by language, shows name, brand,
 * quantity, price, up to two configurable options and the image, and tints the quantity buttons by
 * stock. No cart data is changed here. Each tap becomes a CartInterface.onCartClickEvent call
 * carrying an action string, the row position and, for quantity changes, the new quantity as text.
 * OnlineCartAdapter creates the holder with the parent's context and calls bind for each visible
 * position.
 */
package com.melrolix.miniso.cart.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.interfaces.CartInterface
import com.melrolix.miniso.cart.model.CartItemModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import kotlinx.android.synthetic.main.lv_item_cart_list.view.*

import java.util.ArrayList

/**
 * The context is cast to Activity for price formatting and for the delete alert, so it must be an
 * Activity context.
 */
class ItemViewHolderOnline(view: View, val activity: Context) :
    RecyclerView.ViewHolder(view) {
    /**
     * Recycled rows keep whatever the previous item set, so every visibility, tint and layout
     * value touched here is assigned in both branches of each check.
     */
    fun bind(
        arrListCart: ArrayList<CartItemModel>,
        position: Int,
        interfaceCart: CartInterface
    ) {
        // English rows use the _160sdp height and a _12sdp gap above the first option line; other
        // languages use _190sdp and _7sdp; both use _10sdp top and bottom margins.
        if (Global.isEnglishLanguage(activity)) {
            val rowParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                activity.resources.getDimension(R.dimen._160sdp).toInt()
            )
            rowParams.topMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()
            rowParams.bottomMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()
            itemView.relMain.layoutParams = rowParams
            val optionParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            optionParams.topMargin = activity.resources.getDimension(R.dimen._12sdp).toInt()
            // A fresh LayoutParams carries none of the XML rules, so the rule keeping the option
            // line below the delete icon has to be added again.
            optionParams.addRule(RelativeLayout.BELOW, R.id.imgDelete)
            itemView.linOption1.layoutParams = optionParams
        } else {
            val rowParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                activity.resources.getDimension(R.dimen._190sdp).toInt()
            )
            rowParams.topMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()
            rowParams.bottomMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()
            itemView.relMain.layoutParams = rowParams
            val optionParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            optionParams.topMargin = activity.resources.getDimension(R.dimen._7sdp).toInt()
            optionParams.addRule(RelativeLayout.BELOW, R.id.imgDelete)
            itemView.linOption1.layoutParams = optionParams
        }
        // The position must be a valid index into arrListCart; the adapter's item count comes from
        // the same list.
        val model = arrListCart[position]
        itemView.txtName.text = model.name ?: ""
        itemView.txtBrand.text = model.brand ?: ""
        itemView.txtQuantity.text = Global.setQuantity(model.qty ?: "")
        itemView.txtPrice.text = Global.setPriceWithCurrency(
            activity as Activity,
            model.final_price
        )
        // The brand line is collapsed when the brand is null or empty.
        if (!model.brand.isNullOrEmpty()) {
            itemView.txtBrand.visibility = View.VISIBLE
        } else {
            itemView.txtBrand.visibility = View.GONE
        }
        // Decrement is greyed at a quantity of 1 or less, which matches the decrement handler: it
        // only sends an update when the displayed quantity is above 1.
        if (Global.stringToInt(model.qty) <= 1) {
            itemView.ivDecrement.setColorFilter(activity.resources.getColor(R.color.icon_color))
        } else {
            itemView.ivDecrement.setColorFilter(activity.resources.getColor(R.color.black))
        }
        // Increment is black only while quantity is below remaining_qty, and a null remaining_qty
        // counts as 0. For example, qty "2" with remaining 5 is black, while qty "5" with
        // remaining 5 is greyed.
        if (Global.stringToInt(model.qty) < (model.remaining_qty ?: 0)) {
            itemView.ivIncrement.setColorFilter(activity.resources.getColor(R.color.black))
        } else {
            itemView.ivIncrement.setColorFilter(activity.resources.getColor(R.color.icon_color))
        }
        // With one option only the first line shows; with two or more, the first two show and any
        // further options are not displayed. Each label is the attribute_code followed by " :".
        if (model.configurable_option != null && !model.configurable_option.isEmpty()) {
            if (model.configurable_option.size == 1) {
                itemView.linOption1.visibility = View.VISIBLE
                itemView.linOption2.visibility = View.GONE
                itemView.txtOption1Lablel.text =
                    model.configurable_option[0]?.attribute_code + " :"
                itemView.txtOption1Value.text =
                    model.configurable_option[0]?.attributes?.value
            } else {
                itemView.linOption1.visibility = View.VISIBLE
                itemView.linOption2.visibility = View.VISIBLE
                itemView.txtOption1Lablel.text =
                    model.configurable_option[0]?.attribute_code + " :"
                itemView.txtOption1Value.text =
                    model.configurable_option[0]?.attributes?.value
                itemView.txtOption2Lablel.text =
                    model.configurable_option[1]?.attribute_code + " :"
                itemView.txtOption2Value.text =
                    model.configurable_option[1]?.attributes?.value
            }
        } else {
            itemView.linOption1.visibility = View.GONE
            itemView.linOption2.visibility = View.GONE
        }
        // A null image is passed on as an empty string.
        Global.loadImagesUsingGlide(
            activity,
            model.image ?: "",
            itemView.imgProduct
        )
        itemView.txtBrand.typeface = Global.getFontBold()
        itemView.txtName.typeface = Global.getFontMedium()
        itemView.txtOption1Lablel.typeface = Global.getFontRegular()
        itemView.txtOption1Value.typeface = Global.getFontMedium()
        itemView.txtOption2Lablel.typeface = Global.getFontRegular()
        itemView.txtOption2Value.typeface = Global.getFontMedium()
        itemView.txtQuantity.typeface = Global.getFontBold()
        itemView.txtPrice.typeface = Global.getFontBold()
        itemView.txtMovetowishlist.typeface = Global.getFontMedium()
        // The third argument is empty for actions that carry no quantity; the action string tells
        // the receiver what was tapped.
        itemView.txtMovetowishlist.setOnClickListener {
            interfaceCart.onCartClickEvent(
                "moveToWishList",
                position,
                ""
            )
        }
        // Delete is not sent directly; it is sent only from the onClick callback of the
        // confirmation alert.
        itemView.imgDelete.setOnClickListener {
            Global.showAlert(
                activity as Activity,
                activity.getString(R.string.alert),
                activity.getString(R.string.delete_item_alert),
                activity.getString(R.string.yes),
                activity.getString(R.string.no),
                object : AlertDialogInterface {
                    override fun onClick() {
                        interfaceCart.onCartClickEvent("deleteCartOnline", position, "")
                    }
                })
        }
        itemView.relIncrement.setOnClickListener {
            // The current quantity is read from the displayed text, not from the model, and one is
            // added to it. Showing 2 with remaining 4 sends "3", while showing 4 sends nothing.
            // This handler does not change the text itself.
            if ((model.remaining_qty ?: 0) > Global.stringToInt(itemView.txtQuantity.text.toString())
            )
                interfaceCart.onCartClickEvent(
                    "updateCartOnline",
                    position,
                    (Global.stringToInt(itemView.txtQuantity.text.toString()) + 1).toString()
                )
        }
        itemView.relDecrement.setOnClickListener {
            // Only a displayed quantity above 1 is decremented, so this handler never asks for a
            // quantity below 1.
            if (Global.stringToInt(itemView.txtQuantity.text.toString()) > 1)
                interfaceCart.onCartClickEvent(
                    "updateCartOnline",
                    position,
                    (Global.stringToInt(itemView.txtQuantity.text.toString()) - 1).toString()
                )
        }
    }
}
