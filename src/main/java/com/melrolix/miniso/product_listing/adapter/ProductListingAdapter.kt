package com.melrolix.miniso.product_listing.adapter

import android.annotation.SuppressLint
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
import com.melrolix.miniso.product_listing.interfaces.ProductListInterface
import com.melrolix.miniso.product_listing.model.ProductListingModel

/**
 * Items and the loading footer share one backing list. The footer is an all-null
 * ProductListingModel added as the last element, so every count and position below includes it
 * while it is shown.
 */
class ProductListingAdapter(
    private val arrListProductList: ArrayList<ProductListingModel>,
    private val interfaceProductList: ProductListInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * True only while the footer placeholder is in the list. Position checks use this flag to tell
     * it apart from a real product.
     */
    private var isLoadingAdded = false
    private val typeItem = 1
    private val typeLoading = 2
    /**
     * This Abstract method is a member of RecyclerView.Adapter class which is overridden here.
     * This method inflates the item layout and returns an instance of the matching view holder class.
     *
     * @param parent   This is the reference to the parent ViewGroup.
     * @param viewType This is the view type of newly created view.
     * @return This returns an instance of the FooterHolderView class for the loading footer,
     * otherwise an instance of the ItemViewHolder class, both defined below in the class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every other view type falls through to a product row.
        return if (viewType == typeLoading) {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.lv_item_footer_loading, parent, false)
            FooterHolderView(
                view,
                parent.context
            )
        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_product_listing, parent, false)
            // The parent context is later cast to Activity in bind, so this adapter must be
            // attached to a RecyclerView whose context is an Activity, or binding throws
            // ClassCastException.
            ItemViewHolder(
                view,
                parent.context
            )
        }
    }

    /**
     * This is an abstract method which is a member of RecyclerView.Adapter
     * class and is overridden here. This method will return the count of the
     * length of the total data.
     *
     * @return The Integer count of the items in the list.
     */
    override fun getItemCount(): Int {

        // The count includes the footer placeholder while it is present.
        return arrListProductList.size
    }

    /**
     * This method is overridden here.
     *
     * @param holder   This is an instance of the ItemViewHolder or FooterHolderView Class defined below.
     * @param position This parameter keeps track of the position of the item on the list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ItemViewHolder) {

            holder.bind(arrListProductList, position, interfaceProductList)

        } else if (holder is FooterHolderView) {
            holder.bind()
        }
    }

    //Defining a ItemViewHolder class that extends the RecyclerView.ViewHolder class
    class ItemViewHolder(itemView: View, private val mActivity: Context) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(
            arrListProductList: ArrayList<ProductListingModel>,
            position: Int,
            interfaceProductList: ProductListInterface
        ) {
            val data = arrListProductList[position]

            val layoutParamsMain = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            if (position % 2 == 0) {

            layoutParamsMain.marginEnd = Global.getDimension(mActivity as Activity, 5)
            }

            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Global.getDimension(mActivity as Activity, 204)
            )

            itemView.findViewById<ImageView>(R.id.ivImage).layoutParams = layoutParams
            itemView.findViewById<TextView>(R.id.txtName).text = data.name?:""
            itemView.findViewById<TextView>(R.id.txtRegularPrice).text = Global.setPriceWithCurrency(mActivity,data.price?:"")
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text = Global.setPriceWithCurrency(mActivity,data.final_price?:"")
            Global.loadImagesUsingGlide(mActivity, data.image?:"", itemView.findViewById<ImageView>(R.id.ivImage))
            // Rows are recycled, so the sold-out label is reset here and then shown only by the
            // branches that need it.
            itemView.findViewById<TextView>(R.id.txtSoldOut).visibility= View.INVISIBLE

            // A null type gives a null string, and the nullable equals returns false for it. Such
            // products get the view-details label.
            if(data.type?.toLowerCase().equals("simple"))
            {
                // A null is_salable is treated as not salable.
                if(data.is_salable == true)
                {
                    // A null remaining_qty counts as 0, so the row shows as sold out with the
                    // notify action.
                    if((data.remaining_qty?:0) > 0)
                    {
                        itemView.findViewById<TextView>(R.id.txtViewDetails).text= mActivity.getString(R.string.buy_now)
                    }
                    else
                    {
                        itemView.findViewById<TextView>(R.id.txtSoldOut).visibility= View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtViewDetails).text= mActivity.getString(R.string.notify_me)
                    }
                }
                else
                {
                    itemView.findViewById<TextView>(R.id.txtSoldOut).visibility= View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtViewDetails).text= mActivity.getString(R.string.notify_me)
                }
            }
            else {

                itemView.findViewById<TextView>(R.id.txtViewDetails).text =
                    mActivity.getString(R.string.view_details)
            }


            // A discount value of 0 or less hides the badge and the struck-through regular price,
            // leaving only the final price in black.
            if(Global.getDiscountedPrice(data.final_price?:"",data.price?:"") > 0)
            {
                itemView.findViewById<RelativeLayout>(R.id.relDiscount).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtDiscount).text = Global.getDiscountedPrice(data.final_price,data.price).toString()+mActivity.getString(R.string.percentage_off)

                // The strike-through flag is OR-ed in so the text view keeps its other paint
                // flags.
                itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags= itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility= View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility= View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(mActivity.resources.getColor(R.color.red))
            }
            else{
                itemView.findViewById<RelativeLayout>(R.id.relDiscount).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility= View.GONE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility= View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(mActivity.resources.getColor(R.color.black))
            }


            // Only exactly 0 shows the unselected icon. A null wishlist_item_id is not equal to 0,
            // so it shows as wishlisted.
            if (data.wishlist_item_id==0)
            {
                itemView.findViewById<ImageView>(R.id.ivWishlist).setImageDrawable(mActivity.resources.getDrawable(R.drawable.ic_wishlist_unselected))
            }
            else{
                itemView.findViewById<ImageView>(R.id.ivWishlist).setImageDrawable(mActivity.resources.getDrawable(R.drawable.ic_wishlist_red))
            }

            if (!Global.isEnglishLanguage(mActivity)) {
                itemView.findViewById<ImageView>(R.id.ivDiscount).rotation=180F
            }

            itemView.findViewById<TextView>(R.id.txtName).typeface =Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface =Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface =Global.fontBold

            itemView.findViewById<TextView>(R.id.txtDiscount).typeface =Global.fontBold
            itemView.findViewById<TextView>(R.id.txtViewDetails).typeface =Global.fontBold
            itemView.findViewById<TextView>(R.id.txtSoldOut).typeface =Global.fontBold

            // The listeners capture the data from this bind. The position reported is the row's
            // position at the time of the tap, as a removal above it moves the row without a rebind.
            itemView.findViewById<ImageView>(R.id.ivWishlist).setOnClickListener {

                // The action follows the same test as the icon, so a null id sends removeWishList.
                if(data.wishlist_item_id==0) {
                    interfaceProductList.onProductClickEvent("addWishList", bindingAdapterPosition)
                }
                else{
                    interfaceProductList.onProductClickEvent("removeWishList", bindingAdapterPosition)
                }
            }
            itemView.findViewById<TextView>(R.id.txtViewDetails).setOnClickListener {

                // This branches on type, is_salable and remaining_qty like the label.
                if( data.type?.toLowerCase().equals("simple") )
                {
                    if(data.is_salable == true && (data.remaining_qty?:0) > 0)
                    {
                        interfaceProductList.onProductClickEvent("addToCart", bindingAdapterPosition)
                    }
                    else
                    {
                        interfaceProductList.onProductClickEvent("notifyMe", bindingAdapterPosition)
                    }
                }
                else{

                    interfaceProductList.onProductClickEvent("openProduct", bindingAdapterPosition)
                }
            }

            // A tap anywhere on the row opens the product, whatever its type.
            itemView.findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener {

                interfaceProductList.onProductClickEvent("openProduct", bindingAdapterPosition)
            }
        }
    }
    //FooterViewHolder class should extend the RecyclerView.ViewHolder
    class FooterHolderView(itemView: View, val activity: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The loading footer has no data to show.
         */
        fun bind() {
        }
    }

    /**
     * This method checks if the current position we are binding is the loading footer or not.
     *
     * @param position the current position in the product list.
     * @return true if the loading footer is added and the current position is the last in the product list.
     */
    private fun isPositionFooter(position: Int): Boolean {
        // The footer is recognised only while it is the last element. Anything appended after
        // addLoadingFooter pushes the placeholder off the end, and it would then be bound as a
        // product.
        return position==(arrListProductList.size-1) && isLoadingAdded
    }

    /**
     * This method adds a loading footer to the list.
     */
    fun addLoadingFooter() {
        // The flag check keeps repeated calls from adding a second placeholder.
        if (!isLoadingAdded) {
            isLoadingAdded = true
            add(
                ProductListingModel(null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            )

        }
    }

    /**
     * This method removes the loading footer from the list.
     */
    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false

            // This assumes the placeholder is still the last element. The list is non-empty here
            // because addLoadingFooter appended one while setting the flag.
            val position = arrListProductList.size - 1
            val item: ProductListingModel? = getItem(position)
            if (item != null) {
                arrListProductList.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    /**
     * This method adds a single Item to the already existing product list.
     *
     * @param dataModel This parameter Specifies what data needs to be added to the product list.
     */
    fun add(dataModel:  ProductListingModel)
    {
        arrListProductList.add(dataModel)
        notifyItemInserted(arrListProductList.size - 1)

    }

    /**
     * This method adds every item of another list to the one that already exists.
     *
     * @param arrListProductList This contains the products to be added.
     */
    fun addAll(arrListProductList: ArrayList<ProductListingModel>)
    {
        // The input is copied first because the caller may pass the adapter's own list. Adding to
        // a list while iterating over it would throw ConcurrentModificationException.
        val mCloneList = ArrayList(arrListProductList)
        for (data in mCloneList) {
            add(data)
        }
    }

    /**
     * This method removes an Item from the product list.
     *
     * @param productData this gives which product needs to be removed from the list and hence from recycler view.
     */
    fun remove(productData:  ProductListingModel) {
        // indexOf uses the model's equals, so the first equal element is removed, not necessarily
        // the same instance. A missing item gives -1 and nothing changes.
        val position = arrListProductList.indexOf(productData)
        if (position > -1) {
            arrListProductList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * This method returns the item at a particular position from the product list.
     *
     * @param position the current position from which item needs to be fetched.
     * @return the product object from the product list.
     */
    private fun getItem(position: Int): ProductListingModel? {

        return arrListProductList[position]
    }

    /**
     * This method is used to get the viewType of the item
     *
     * @param position the current item whose viewType needs to be fetched.
     * @return the viewType of the item
     */
    override fun getItemViewType(position: Int): Int {
        return if (isPositionFooter(position)) typeLoading else typeItem
    }

    fun clear() {
        isLoadingAdded = false
        arrListProductList.clear()
    }
}
