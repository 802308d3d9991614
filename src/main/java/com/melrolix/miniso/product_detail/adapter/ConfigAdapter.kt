/*
 * Binds a list of product attribute options to cards. Each card shows a text value, a tinted
 * colour swatch or a loaded image, and a tap is reported through AttributeInterface. The adapter
 * only stores its constructor values and hands them all to ItemViewHolder.bind, so every styling
 * decision is made there. bind runs in a fixed order: margins by position, base selected or
 * unselected styling, the content branch chosen from attribute_image_url and hex_code, text colour
 * when configType is 2, and finally the click listener. Later steps overwrite earlier ones, so
 * that order decides how each card finally looks.
 */
package com.melrolix.miniso.product_detail.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.product_detail.interfaces.AttributeInterface
import com.melrolix.miniso.product_detail.model.ProductDetailAttributeModel

/**
 * type and attributeId are never read by the adapter and only reach the click callback unchanged;
 * configType also decides whether the text colour step in bind runs.
 */
class ConfigAdapter(
    private val activity: Activity,
    private val arrListConfig: ArrayList<ProductDetailAttributeModel>,
    private val attributeInterface: AttributeInterface,
    private val type: String,
    private val configType: Int,
    private val attributeId: String
) : RecyclerView.Adapter<ConfigAdapter.ItemViewHolder>() {

    /**
     * Inflating against parent with attachToRoot false gives the root view layout params from
     * parent while leaving it to RecyclerView to add the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val mLayoutInflater: LayoutInflater = activity.layoutInflater
        val view: View =
            mLayoutInflater.inflate(R.layout.rv_item_attributes, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrListConfig.size
    }

    /**
     * The whole list is passed, not just the item, because bind compares position with the list
     * size to pick first, middle or last margins.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(
            activity,
            position,
            arrListConfig,
            attributeInterface,
            type,
            configType,
            attributeId
        )
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            activity: Activity,
            position: Int,
            arrListConfig: ArrayList<ProductDetailAttributeModel>,
            attributeInterface: AttributeInterface,
            type: String,
            configType: Int,
            attributeId: String
        ) {
            // position must lie inside arrListConfig, so any change to the list has to be followed
            // by the matching notify call before the next bind.
            val configModel: ProductDetailAttributeModel = arrListConfig[position]
            //set layout params
            var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Example with three items: position 0 gets start 12 and end 0, position 1 gets start
            // 8 and end 0, and position 2 gets start 8 and end 12, all with top 5 and bottom 8,
            // each passed through Global.getDimension. With a single item only this first branch
            // runs, so that item has no trailing 12 margin.
            if (position == 0) {
                params.setMarginStart(Global.getDimension(activity, 12))
                params.setMarginEnd(Global.getDimension(activity, 0))
                params.topMargin = Global.getDimension(activity, 5)
                params.bottomMargin = Global.getDimension(activity, 8)
            } else if (position == arrListConfig.size - 1) {
                params.setMarginStart(Global.getDimension(activity, 8))
                params.bottomMargin = Global.getDimension(activity, 8)
                params.topMargin = Global.getDimension(activity, 5)
                params.setMarginEnd(Global.getDimension(activity, 12))
            } else {
                params.setMarginEnd(Global.getDimension(activity, 0))
                params.bottomMargin = Global.getDimension(activity, 8)
                params.topMargin = Global.getDimension(activity, 5)
                params.setMarginStart(Global.getDimension(activity, 8))
            }
            // The params are rebuilt and replaced on every bind, so a recycled card never keeps
            // the margins of its previous position.
            itemView.findViewById<MaterialCardView>(R.id.cardMain).setLayoutParams(params)


            //set color variation default
            if (configModel.isSelected == true) {
                //if config is selected

                itemView.findViewById<TextView>(R.id.txtValue).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    Global.getDimension(activity, 9).toFloat()
                )
                itemView.findViewById<MaterialCardView>(R.id.cardMain)
                    .setStrokeColor(activity.resources.getColor(R.color.primary_text_color))
                itemView.findViewById<TextView>(R.id.txtValue)
                    .setTypeface(Global.fontBold)
            } else {
                //if config is not selected
                itemView.findViewById<TextView>(R.id.txtValue).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    Global.getDimension(activity, 9).toFloat()
                )
                // The white stroke set here stands for a plain unselected card; the hex swatch
                // branch below replaces it with the swatch colour, while the image branch keeps
                // it.
                itemView.findViewById<MaterialCardView>(R.id.cardMain)
                    .setStrokeColor(activity.resources.getColor(R.color.white))
                itemView.findViewById<TextView>(R.id.txtValue)
                    .setTypeface(Global.fontRegular)
            }


            //for size and color
            if (configModel.attribute_image_url.isNullOrEmpty()) {
                //for size
                if (configModel.hex_code.isNullOrEmpty()) {
                    // This text-only branch runs only when both attribute_image_url and hex_code
                    // are null or empty.
                    itemView.findViewById<TextView>(R.id.txtValue).setVisibility(View.VISIBLE)
                    itemView.findViewById<ImageView>(R.id.imgColor).setVisibility(View.GONE)
                    // A recycled swatch's tinted background is cleared.
                    itemView.findViewById<TextView>(R.id.txtValue).setBackground(null)

                    itemView.findViewById<TextView>(R.id.txtValue)
                        .setText(configModel.value)
                    // isSelected is compared with true, so a null value is styled as unselected.
                    if (configModel.isSelected == true) {
                        //value is selected
                        itemView.findViewById<TextView>(R.id.txtValue).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            Global.getDimension(activity, 9).toFloat()
                        )
                        itemView.findViewById<MaterialCardView>(R.id.cardMain)
                            .setStrokeColor(activity.resources.getColor(R.color.primary_text_color))
                        itemView.findViewById<TextView>(R.id.txtValue)
                            .setTypeface(Global.fontBold)

                    } else {
                        //value is not selected
                        itemView.findViewById<TextView>(R.id.txtValue).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            Global.getDimension(activity, 9).toFloat()
                        )
                        itemView.findViewById<MaterialCardView>(R.id.cardMain)
                            .setStrokeColor(activity.resources.getColor(R.color.white))
                        itemView.findViewById<TextView>(R.id.txtValue)
                            .setTypeface(Global.fontRegular)

                    }
                } else {
                    //for color variation
                    itemView.findViewById<TextView>(R.id.txtValue).setVisibility(View.VISIBLE)
                    itemView.findViewById<ImageView>(R.id.imgColor).setVisibility(View.GONE)
                    // Color.parseColor throws IllegalArgumentException for strings it cannot
                    // parse, so hex_code must be in a form such as "#RRGGBB" or "#AARRGGBB".
                    val color: Int = Color.parseColor(configModel.hex_code)
                    var swatch: Drawable? = null
                    if (activity.resources != null) {
                        // The base drawable is chosen by selection state, and only its colour is
                        // replaced below, so selected and unselected swatches can differ in shape.
                        swatch = activity.resources.getDrawable(
                            if (configModel.isSelected == true) R.drawable.attr_selected else R.drawable.attr_unselected
                        )
                    }
                    // mutate keeps the colour filter from spreading to other drawables that share
                    // the same resource state, and SRC_IN keeps the drawable's own shape while
                    // filling it with the parsed colour.
                    swatch?.mutate()
                        ?.setColorFilter(color, PorterDuff.Mode.SRC_IN)

                    itemView.findViewById<TextView>(R.id.txtValue).setBackground(swatch)
                    // The text is cleared so that only the swatch background shows, even if the
                    // recycled view held a size label.
                    itemView.findViewById<TextView>(R.id.txtValue).setText("")

                    // A selected swatch gets the primary_text_color outline, while an unselected
                    // one is outlined in its own colour.
                    if (configModel.isSelected == true) {
                        itemView.findViewById<MaterialCardView>(R.id.cardMain)
                            .setStrokeColor(activity.resources.getColor(R.color.primary_text_color))
                    } else {
                        itemView.findViewById<MaterialCardView>(R.id.cardMain)
                            .setStrokeColor(color)
                    }
                }
            } else {
                //for color variation
                itemView.findViewById<TextView>(R.id.txtValue).setVisibility(View.GONE)
                // In the image branch the stroke colour and typeface stay as the earlier selection
                // block set them, and only imgColor is shown.
                itemView.findViewById<ImageView>(R.id.imgColor).setVisibility(View.VISIBLE)
                // The URL host is rewritten the same way as in ProductDetailBannerAdapter.
                Global.loadImagesUsingGlide(
                    activity,
                    configModel.attribute_image_url.replace("s3.minisokw.com", "minisokw.com"),
                    itemView.findViewById<ImageView>(R.id.imgColor)
                )
            }
            //set colors
            if (configType == 2) {
                // isEnabled is compared with true, so a null value gets disable_text_color. This
                // tints txtValue only, which the image branch hides.
                if (configModel.isEnabled == true) {
                    itemView.findViewById<TextView>(R.id.txtValue)
                        .setTextColor(activity.resources.getColor(R.color.primary_text_color))
                } else {
                    itemView.findViewById<TextView>(R.id.txtValue)
                        .setTextColor(activity.resources.getColor(R.color.disable_text_color))
                }
            }
            // The listener captures the configModel and position of this bind and is replaced on
            // each rebind.
            itemView.setOnClickListener(View.OnClickListener {
                attributeInterface.onAttributeChange(
                    attributeId,
                    configModel,
                    configType,
                    type,
                    position
                )
            })
        }
    }
}
