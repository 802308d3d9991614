/*
 * Fills one checkout row from the cart-item list entry at a given position: brand, name, quantity,
 * price, up to two option rows and the product image, with fonts from Global. The row's divider
 * can be hidden for the last row, and the option rows are shown or hidden to match the item's
 * configurable options.
 */
package com.melrolix.miniso.checkout.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockItemModel
import com.melrolix.miniso.helper.Global

class ItemViewHolderOnline(itemView: View, val activity: Context, showBottomView: Boolean) : RecyclerView.ViewHolder(itemView) {
    /**
     * A null list gives a null item, so the text fields fall back to empty strings and both option
     * rows are hidden.
     */
    fun bind(arrListCart: ArrayList<CheckItemStockItemModel>?, position: Int, showBottomView: Boolean) {
        val item = arrListCart?.get(position)
        itemView.findViewById<TextView>(R.id.txtBrand).text = item?.brand ?: ""
        itemView.findViewById<TextView>(R.id.txtName).text = item?.name ?: ""
        itemView.findViewById<TextView>(R.id.txtQty).text = Global.setQuantity(item?.qty ?: "")
        itemView.findViewById<TextView>(R.id.txtPrice).text = Global.setPriceWithCurrency(activity as Activity, item?.final_price)
        // A null or empty brand hides the brand view, so a blank label takes no space. Both
        // branches set visibility because the view may be recycled from another row.
        if (item?.brand.isNullOrEmpty()) itemView.findViewById<TextView>(R.id.txtBrand).visibility = View.GONE else itemView.findViewById<TextView>(R.id.txtBrand).visibility = View.VISIBLE
        // With showBottomView false, only the last row hides its divider; with 3 items, position 2
        // hides it and positions 0 and 1 show it. With true, the divider's visibility is not
        // touched here.
        if (!showBottomView) {
            if (position == arrListCart?.size?.minus(1)) itemView.findViewById<View>(R.id.viewBottomLine).visibility = View.GONE
            else itemView.findViewById<View>(R.id.viewBottomLine).visibility = View.VISIBLE
        }
        val arrCartItemMetaOption = item?.configurable_option
        // One option shows only the first row. Two or more fill both rows, and options past index
        // 1 are ignored. A null or empty list hides both rows. Every branch sets both
        // visibilities, so a recycled view keeps no rows from its previous item.
        if ((arrCartItemMetaOption != null) && arrCartItemMetaOption.isNotEmpty()) {
            if (arrCartItemMetaOption.count() == 1) {
                itemView.findViewById<LinearLayout>(R.id.linOption1).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.linOption2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtOption1Lablel).text = "${arrCartItemMetaOption[0]?.attribute_code} :"
                itemView.findViewById<TextView>(R.id.txtOption1Value).text = arrCartItemMetaOption[0]?.attributes?.value
            } else {
                itemView.findViewById<LinearLayout>(R.id.linOption1).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.linOption2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtOption1Lablel).text = "${arrCartItemMetaOption[0]?.attribute_code} :"
                itemView.findViewById<TextView>(R.id.txtOption1Value).text = arrCartItemMetaOption[0]?.attributes?.value
                itemView.findViewById<TextView>(R.id.txtOption2Lablel).text = "${arrCartItemMetaOption[1]?.attribute_code} :"
                itemView.findViewById<TextView>(R.id.txtOption2Value).text = arrCartItemMetaOption[1]?.attributes?.value
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.linOption1).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.linOption2).visibility = View.GONE
        }
        // A missing image URL is passed on as an empty string.
        Global.loadImagesUsingGlide(activity, item?.image ?: "", itemView.findViewById<ImageView>(R.id.imgProduct))
        // The typefaces are set again on every bind, including those of option views that may be
        // hidden.
        itemView.findViewById<TextView>(R.id.txtBrand).typeface = Global.fontBold
        itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtOption1Lablel).typeface = Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtOption1Value).typeface = Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtOption2Lablel).typeface = Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtOption2Value).typeface = Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtQtyNote).typeface = Global.fontRegular
        itemView.findViewById<TextView>(R.id.txtQty).typeface = Global.fontMedium
        itemView.findViewById<TextView>(R.id.txtPrice).typeface = Global.fontBold
    }
}
