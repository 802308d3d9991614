/*
 * Binds one cart row for a RecyclerView from the ProductsDataModel at a given position. It sizes
 * the card by language, fills the text, price and image, and shows only the option rows that have
 * values. It tints the plus and minus icons against the quantity limits. It reports delete,
 * move-to-wishlist and quantity changes to CartInterface.onCartClickEvent as an action string, the
 * position and a value string. Every bind resets layout params, visibility and click listeners, so
 * a recycled row carries nothing over from its previous item.
 */
package com.melrolix.miniso.cart.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.interfaces.CartInterface
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface

/**
 * The context is cast to Activity for prices, labels and the alert, so it must be an Activity or
 * bind throws ClassCastException.
 */
class ItemViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    /**
     * Every listener set here captures this position and model, so a click reports the item as it
     * was at the last bind, not at the time of the click.
     */
    fun bind(
        arrListCart: ArrayList<ProductsDataModel>,
        position: Int,
        interfaceCart: CartInterface
    ) {


        // English rows get a 160sdp card and a 12sdp gap above the first option row. Other
        // languages get a 190sdp card and a 7sdp gap.
        if (Global.isEnglishLanguage(activity)) {

            val paramsNew = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.resources.getDimension(R.dimen._160sdp).toInt()
            )

            paramsNew.topMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()
            paramsNew.bottomMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()

            itemView.findViewById<RelativeLayout>(R.id.relMain).layoutParams = paramsNew


            // A fresh LayoutParams replaces any rules the layout file gave linOption1, so the
            // BELOW rule must be added again here.
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )


            params.topMargin = activity.resources.getDimension(R.dimen._12sdp).toInt()
            params.addRule(RelativeLayout.BELOW, R.id.txtName)


            itemView.findViewById<LinearLayout>(R.id.linOption1).layoutParams = params
        } else {
            val paramsNew = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.resources.getDimension(R.dimen._190sdp).toInt()
            )

            paramsNew.topMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()
            paramsNew.bottomMargin = activity.resources.getDimension(R.dimen._10sdp).toInt()

            itemView.findViewById<RelativeLayout>(R.id.relMain).layoutParams = paramsNew


            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )


            params.topMargin = activity.resources.getDimension(R.dimen._7sdp).toInt()
            params.addRule(RelativeLayout.BELOW, R.id.txtName)


            itemView.findViewById<LinearLayout>(R.id.linOption1).layoutParams = params
        }

        // Indexing throws if position is outside the list. After that the model is treated as
        // nullable, so each field falls back to empty text or a null argument.
        val model: ProductsDataModel? = arrListCart[position]

        itemView.findViewById<TextView>(R.id.txtName).text = model?.name ?: ""

        itemView.findViewById<TextView>(R.id.txtBrand).text = model?.brand ?: ""

        // A null model gives an empty quantity string to Global.setQuantity.
        val quantity = model?.quantity ?: ""
        itemView.findViewById<TextView>(R.id.txtQuantity).text = Global.setQuantity(quantity)

        itemView.findViewById<TextView>(R.id.txtPrice).text =
            Global.setPriceWithCurrency(activity as Activity, model?.finalPrice)
        Global.loadImagesUsingGlide(activity, model?.image, itemView.findViewById(R.id.imgProduct))


        // The brand line is hidden when the brand is null or empty, so no blank gap is left.
        itemView.findViewById<TextView>(R.id.txtBrand).visibility =
            if (model?.brand.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The minus icon is greyed at a quantity of 1 or less, which matches the decrement click,
        // which only acts above 1. For example, quantity "1" gives icon_color and "2" gives black.
        if (Global.stringToInt(model?.quantity) <= 1) {
            itemView.findViewById<ImageView>(R.id.ivDecrement)
                .setColorFilter(activity.resources.getColor(R.color.icon_color))
        } else {
            itemView.findViewById<ImageView>(R.id.ivDecrement)
                .setColorFilter(activity.resources.getColor(R.color.black))
        }

        // The plus icon is black only while quantity is below remainingQuantity, the same limit
        // that the increment click keeps.
        if (Global.stringToInt(model?.quantity) < Global.stringToInt(model?.remainingQuantity)) {
            itemView.findViewById<ImageView>(R.id.ivIncrement)
                .setColorFilter(activity.resources.getColor(R.color.black))
        } else {
            itemView.findViewById<ImageView>(R.id.ivIncrement)
                .setColorFilter(activity.resources.getColor(R.color.icon_color))
        }

        // Each option row shows only when its value is set, so a recycled row hides one that its
        // last item had.
        if (model != null && !model.colorValue.isNullOrEmpty()) {

            itemView.findViewById<LinearLayout>(R.id.linOption1).visibility = View.VISIBLE
            // The label is the option's name with a trailing " :", passed through
            // Global.firstLetterCaps.
            itemView.findViewById<TextView>(R.id.txtOption1Lablel).text =
                Global.firstLetterCaps(activity as Activity, "${model.colorName} :")
            itemView.findViewById<TextView>(R.id.txtOption1Value).text = model.colorValue ?: ""
        } else itemView.findViewById<LinearLayout>(R.id.linOption1).visibility = View.GONE


        // The size row follows the same rule as the color row but keys on sizeValue.
        if (model != null && !model.sizeValue.isNullOrEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.linOption2).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.txtOption2Lablel).text =
                Global.firstLetterCaps(activity as Activity, "${model.sizeName} :")
            itemView.findViewById<TextView>(R.id.txtOption2Value).text = model.sizeValue
        } else itemView.findViewById<LinearLayout>(R.id.linOption2).visibility = View.GONE

        // Both option rows are hidden when neither a color nor a size value is set.
        if (model?.colorValue.isNullOrEmpty()) {

            if (model?.sizeValue.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.linOption1).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.linOption2).visibility = View.GONE
            }
        }



        // Typefaces are reapplied on every bind from the shared fonts held in Global.
        itemView.findViewById<TextView>(R.id.txtBrand).typeface =
            Global.fontBold
        itemView.findViewById<TextView>(R.id.txtName).typeface =
            Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtOption1Lablel).typeface =
            Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtOption1Value).typeface =
            Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtOption2Lablel).typeface =
            Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtOption2Value).typeface =
            Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtQuantity).typeface =
            Global.fontBold
        itemView.findViewById<TextView>(R.id.txtPrice).typeface = Global.fontBold
        itemView.findViewById<TextView>(R.id.txtMovetowishlist).typeface =
            Global.fontMedium




        // Delete sends nothing by itself. Only the callback passed to showAlert sends
        // "deleteCartOffline", with an empty value string.
        itemView.findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
            val strAlert=activity.getString(R.string.alert)
            val strTextAlert=activity.getString(R.string.delete_item_alert)
            val strYes=activity.getString(R.string.yes)
            val strNo=activity.getString(R.string.no)
            Global.showAlert(activity as Activity, strAlert, strTextAlert, strYes, strNo, object : AlertDialogInterface {
                    override fun onClick() {
                        interfaceCart.onCartClickEvent("deleteCartOffline", position, "")
                    }
                })
        }

        itemView.findViewById<TextView>(R.id.txtMovetowishlist).setOnClickListener {
            // Move-to-wishlist fires right away, with no confirmation and an empty value.
            interfaceCart.onCartClickEvent("moveToWishList", position, "")
        }


        itemView.findViewById<RelativeLayout>(R.id.relIncrement).setOnClickListener {
            // Reads the count from the displayed text, not the model, so repeated taps build on
            // the text set by earlier taps. At remainingQuantity nothing changes or is sent.
            val result =
                Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString()) + 1
            // For example, with text "3" and remainingQuantity "5", the result 4 passes, so the
            // text becomes "4" and "updateCartOffline" is sent with "4". With text "5", the result
            // 6 fails. The icon tints are not refreshed by this click, only by the next bind.
            if (result <= Global.stringToInt(model?.remainingQuantity)) {
                itemView.findViewById<TextView>(R.id.txtQuantity).text = result.toString()
                interfaceCart.onCartClickEvent("updateCartOffline", position, result.toString())
            }
        }

        itemView.findViewById<RelativeLayout>(R.id.relDecrement).setOnClickListener {
            // For example, text "2" becomes "1" and "updateCartOffline" is sent with "1". At "1"
            // nothing changes. As with increment, the minus tint stays as it was until the next
            // bind.
            if (Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString()) > 1) {
                val result =
                    Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString()) - 1
                itemView.findViewById<TextView>(R.id.txtQuantity).text = result.toString()
                interfaceCart.onCartClickEvent("updateCartOffline", position, result.toString())

            }

        }
    }

}
