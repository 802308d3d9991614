/*
 * Loads one product from the server and lets the user pick options and a quantity, add the product
 * to the cart, ask for a stock alert, or toggle the wishlist heart. getProductDetail hands the
 * reply to setData, which fills the option lists, the price and stock fields and the related
 * lists. Each option tap goes onAttributeChange → configurationOption → setConfigurationData,
 * which replaces the cart-item fields (strEntityID, strSku, prices, remainingQty) and redraws
 * through showPriceAndStock. The add-to-cart button reads those same fields. A guest's cart goes
 * to the local DBHelper table and a logged-in user's cart goes to the addtocart call. Similar and
 * recommended cards reuse the same cart, wishlist and notify paths through onRelatedProductClick.
 */
package com.melrolix.miniso.product_detail.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.product_detail.adapter.ConfigAdapter
import com.melrolix.miniso.product_detail.adapter.ProductDetailBannerAdapter
import com.melrolix.miniso.product_detail.adapter.RecommendedProductAdapter
import com.melrolix.miniso.product_detail.adapter.SimilarProductAdapter
import com.melrolix.miniso.product_detail.interfaces.AttributeInterface
import com.melrolix.miniso.product_detail.interfaces.SimilarProductInterface
import com.melrolix.miniso.product_detail.model.AddToCartModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel
import com.melrolix.miniso.product_detail.model.ConfigurationOptionDataModel
import com.melrolix.miniso.product_detail.model.ConfigurationOptionRequestModel
import com.melrolix.miniso.product_detail.model.NotifyMeRequestModel
import com.melrolix.miniso.product_detail.model.ProductDetailAttributeModel
import com.melrolix.miniso.product_detail.model.ProductDetailConfigurableOptionModel
import com.melrolix.miniso.product_detail.model.ProductDetailDataModel
import com.melrolix.miniso.product_detail.model.ProductDetailRelatedItemsModel
import com.melrolix.miniso.wishlist.interfaces.WishListInterface
import com.melrolix.miniso.wishlist.model.WishListResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_product_detail.*

/**
 * Shows one product (extra "productID"). A configurable product resolves its child through
 * configurationOption once an option is chosen in each list; configType 1 is the first list and
 * configType 2 the second, whose options are enabled from the first choice. Finishes with result
 * 105 ("go to cart") when opened from a product list (extra "isFromProductList" = "yes").
 */
class ProductDetailActivity : BaseActivity(), AttributeInterface {
    // Holds the subscription of the most recent API call only; each request replaces it, and
    // onDestroy disposes whichever one is held then.
    private var disposable: Disposable? = null
    // Set in initializeFields; backs both the guest cart table and the local wishlist table that
    // the hearts are read from.
    private lateinit var productsDBHelper: DBHelper
    private var strProductID: String = ""
    // Passed on to every related product screen opened from here, so nested screens also show
    // "view cart" and can hand result 105 back up.
    private var strIsFromProductList: String = ""
    // Null until the first successful load; the wishlist and add-to-cart clicks return early while
    // it is null.
    private var productDetail: ProductDetailDataModel? = null
    // The same list object the banner adapter holds; setImages swaps its contents and never
    // replaces the list.
    private val arrListImages = ArrayList<String>(0)
    // Holds only option lists that have at least one attribute; index 0 is the first list
    // (configType 1) and index 1 the second (configType 2). The add-to-cart click treats index 0
    // as colour and index 1 as size, by position alone.
    private val arrListConfig = ArrayList<ProductDetailConfigurableOptionModel>(0)
    // Shared with the similar-product adapter; updateWishListMarks rewrites each item's
    // wishlist_item_id in place.
    private val arrListSimilar = ArrayList<ProductDetailRelatedItemsModel>(0)
    // Shared with the recommended adapter in the same way as arrListSimilar.
    private val arrListRecommended = ArrayList<ProductDetailRelatedItemsModel>(0)
    private var adapterBanner: ProductDetailBannerAdapter? = null
    private var adapterSimilar: SimilarProductAdapter? = null
    private var adapterRecommended: RecommendedProductAdapter? = null

    // The product that goes to the cart: the product itself, or the child chosen by its options.
    private var strEntityID: String = ""
    // Starts as the product's own sku and becomes the chosen child's sku once a child is resolved.
    private var strSku: String = ""
    // Price strings as the server sends them; showPriceAndStock formats them and compares them for
    // the discount.
    private var strFinalPrice: String = ""
    private var strRegularPrice: String = ""
    // The upper bound for the quantity stepper; 0 makes showPriceAndStock switch the screen to
    // "notify me".
    private var remainingQty: Int = 0
    // Kept between 1 and remainingQty by the stepper, and clamped again whenever stock changes.
    private var quantity: Int = 1
    // Set only in showPriceAndStock; it turns the bottom button into a stock-alert request.
    private var isNotifyMe: Boolean = false

    // Request codes for the login and nested detail screens; 105 is both set here as a result and
    // expected back from a nested detail screen.
    private val requestCodeLogin = 100
    private val requestCodeProductDetail = 104
    private val resultCodeCart = 105

    // Each related list gets its own listener, so the adapter position is looked up in the list
    // that produced it.
    private val interfaceSimilar = object : SimilarProductInterface {
        override fun onProductClickEvent(type: String, position: Int) {
            onRelatedProductClick(arrListSimilar, type, position)
        }
    }

    private val interfaceRecommended = object : SimilarProductInterface {
        override fun onProductClickEvent(type: String, position: Int) {
            onRelatedProductClick(arrListRecommended, type, position)
        }
    }

    // Views and adapters are set up before the load starts, because setData fills lists that the
    // adapters already hold.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        getProductDetail()
    }

    private fun initializeToolbar() {
        // Kept empty until setData puts the product name there.
        txtToolbarHeader.text = ""
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        productsDBHelper = DBHelper(this)
        // A missing extra leaves "", which still builds a "product/" request path.
        strProductID = intent.getStringExtra("productID") ?: ""
        strIsFromProductList = intent.getStringExtra("isFromProductList") ?: ""
        // Only a list started for result can take the "go to cart" result.
        txtViewCart.visibility = if (strIsFromProductList == "yes") View.VISIBLE else View.GONE

        // The adapter wraps the still-empty image list; setImages fills it later.
        adapterBanner = ProductDetailBannerAdapter(this, arrListImages)
        viewPagerBanner.adapter = adapterBanner

        // The option lists get only layout managers here; setConfigList gives them adapters once
        // the options are known.
        rvConfig1.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvConfig2.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        rvSimilar.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapterSimilar = SimilarProductAdapter(arrListSimilar, interfaceSimilar)
        rvSimilar.adapter = adapterSimilar

        rvRecommended.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapterRecommended = RecommendedProductAdapter(arrListRecommended, interfaceRecommended)
        rvRecommended.adapter = adapterRecommended

        // The content and the bottom bar stay hidden until a reply with data arrives; a failed or
        // offline load leaves them hidden.
        linContent.visibility = View.GONE
        linBottom.visibility = View.GONE
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtViewCart.typeface = Global.fontMedium
        txtBrand.typeface = Global.fontMedium
        txtName.typeface = Global.fontBold
        txtFinalPrice.typeface = Global.fontBold
        txtRegularPrice.typeface = Global.fontMedium
        txtDiscount.typeface = Global.fontBold
        txtStock.typeface = Global.fontMedium
        txtShortDescription.typeface = Global.fontRegular
        txtConfig1Label.typeface = Global.fontMedium
        txtConfig2Label.typeface = Global.fontMedium
        txtQuantityLabel.typeface = Global.fontMedium
        txtQuantity.typeface = Global.fontBold
        txtDescriptionLabel.typeface = Global.fontBold
        txtDescription.typeface = Global.fontRegular
        txtHowToUseLabel.typeface = Global.fontBold
        txtHowToUse.typeface = Global.fontRegular
        txtSimilarLabel.typeface = Global.fontBold
        txtRecommendedLabel.typeface = Global.fontBold
        txtAddToCart.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        txtViewCart.setOnClickListener {
            setResult(resultCodeCart)
            finish()
        }

        ivWishlist.setOnClickListener {
            // Ignored until the product has loaded.
            val model = productDetail ?: return@setOnClickListener
            // isInWishList treats both "" and "0" as not in the wishlist.
            if (isInWishList(model.wishlist_item_id)) {
                removeWishList(model.wishlist_item_id ?: "")
            } else {
                addToWishList(model.id, model.name, model.brand, model.final_price, model.sku)
            }
        }

        ivDecrement.setOnClickListener {
            // The quantity never drops below 1.
            if (quantity > 1) {
                quantity--
                txtQuantity.text = quantity.toString()
            }
        }

        ivIncrement.setOnClickListener {
            // When remainingQty is 0 the increment does nothing; the stepper is hidden then
            // anyway.
            if (quantity < remainingQty) {
                quantity++
                txtQuantity.text = quantity.toString()
            }
        }

        txtAddToCart.setOnClickListener {
            val model = productDetail ?: return@setOnClickListener
            // The stock check comes first, so a sold-out choice asks for an alert even without a
            // resolved child; the child id is used when there is one, otherwise the parent's id.
            if (isNotifyMe) {
                notifyMe(if (strEntityID.isNotEmpty()) strEntityID else strProductID)
            } else if (strEntityID.isEmpty()) {
                // A configurable product goes to the cart only as the child of its options.
                Global.showSnackBar(this, resources.getString(R.string.pd_select_options), linMainHolder)
            } else {
                // getOrNull leaves a missing second list as null, so a product with one list sends
                // "" for the size fields.
                val colorConfig = arrListConfig.getOrNull(0)
                val sizeConfig = arrListConfig.getOrNull(1)
                // A list with nothing chosen gives a null option, so its value and option id go as
                // "".
                val colorOption = getSelectedOption(colorConfig)
                val sizeOption = getSelectedOption(sizeConfig)
                // The image is the first gallery image (possibly the child's), otherwise
                // model.image; the parent id and the child entity id are stored separately.
                addToCart(
                    ProductsDataModel(
                        strProductID, strEntityID, model.name ?: "", model.brand ?: "",
                        arrListImages.firstOrNull() ?: (model.image ?: ""), quantity.toString(),
                        strFinalPrice, strRegularPrice, remainingQty.toString(),
                        sizeOption?.value ?: "", colorOption?.value ?: "",
                        sizeOption?.option_id ?: "", sizeConfig?.attribute_id?.toString() ?: "",
                        colorOption?.option_id ?: "", colorConfig?.attribute_id?.toString() ?: "",
                        colorConfig?.attribute_code ?: "", sizeConfig?.attribute_code ?: ""
                    ), strSku
                )
            }
        }
    }

    private fun getProductDetail() {
        // Connectivity status 0 means offline; then nothing is requested and no message is shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // The language and the current user id go in the query string, so the reply can carry
            // user-specific fields such as wishlist_item_id.
            disposable = Global.getApiService()
                .getProductDetail(
                    "product/" + strProductID + "?lang=" + Global.getLanguage(this) +
                        "&customer_id=" + Global.getUserID(this)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    // Only element 0 of the reply is read, and it counts only with status 200 and
                    // non-null data.
                    if (it.isNotEmpty() && it[0].status == 200 && it[0].data != null) {
                        setData(it[0].data!!)
                    } else {
                        // An empty reply falls back to the general error text.
                        showServerMessage(if (it.isNotEmpty()) it[0].message else null)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    // The order matters: the option lists and cart fields must be set before setConfigList and
    // showPriceAndStock read them, and the related lists must be filled before updateWishListMarks
    // marks them.
    private fun setData(model: ProductDetailDataModel) {
        productDetail = model
        linContent.visibility = View.VISIBLE
        linBottom.visibility = View.VISIBLE
        txtToolbarHeader.text = model.name ?: ""

        arrListConfig.clear()
        // Option lists with no attributes are dropped; for example, two lists where the second is
        // empty leave one list, and setConfigList then hides the second row.
        model.configurable_option?.filter { !it.attributes.isNullOrEmpty() }?.let { arrListConfig.addAll(it) }
        // A simple product is its own cart item; a configurable one waits for its options.
        strEntityID = if (arrListConfig.isEmpty()) model.id ?: strProductID else ""
        strSku = model.sku ?: ""
        strFinalPrice = model.final_price ?: ""
        strRegularPrice = model.price ?: ""
        // A missing quantity becomes 0, which shows the product as sold out.
        remainingQty = model.remaining_qty ?: 0

        // Prefers the gallery, then the single main image, and otherwise shows an empty banner.
        setImages(
            if (!model.images.isNullOrEmpty()) model.images
            else if (!model.image.isNullOrEmpty()) arrayListOf(model.image) else ArrayList()
        )

        txtBrand.text = model.brand ?: ""
        txtBrand.visibility = if (model.brand.isNullOrEmpty()) View.GONE else View.VISIBLE
        txtName.text = model.name ?: ""
        setHtmlText(txtShortDescription, model.short_description)
        setHtmlText(txtDescription, model.description)
        // Copies the visibility that setHtmlText just set, so a label hides with its empty text;
        // these lines must follow the setHtmlText calls.
        txtDescriptionLabel.visibility = txtDescription.visibility
        setHtmlText(txtHowToUse, model.how_to_use)
        txtHowToUseLabel.visibility = txtHowToUse.visibility

        // List index 0 becomes configType 1 and index 1 becomes configType 2 through
        // setConfigList's index + 1.
        setConfigList(0, linConfig1, txtConfig1Label, rvConfig1)
        setConfigList(1, linConfig2, txtConfig2Label, rvConfig2)

        arrListSimilar.clear()
        model.related?.let { arrListSimilar.addAll(it) }
        linSimilar.visibility = if (arrListSimilar.isEmpty()) View.GONE else View.VISIBLE
        arrListRecommended.clear()
        model.upsell?.let { arrListRecommended.addAll(it) }
        linRecommended.visibility = if (arrListRecommended.isEmpty()) View.GONE else View.VISIBLE

        // Runs after productDetail and both related lists are set, so it can mark the product and
        // every card.
        updateWishListMarks()
        showPriceAndStock()

        // Analytics event for the product view, with the parent's fields even for a configurable
        // product.
        CustomEvents.eventContentViewed(this, model.id, model.name, model.final_price, model.brand, model.sku)
    }

    private fun setImages(images: ArrayList<String>?) {
        arrListImages.clear()
        images?.let { arrListImages.addAll(it) }
        // Set again so that pages already built take the new images.
        viewPagerBanner.adapter = adapterBanner
    }

    // Hides the view when the text is null or empty; otherwise renders the HTML in legacy mode and
    // trims the whitespace left at the ends of the result.
    private fun setHtmlText(textView: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).trim()
        }
    }

    // Builds the option row at arrListConfig[index], or hides it when there is no list at that
    // index.
    private fun setConfigList(
        index: Int,
        linConfig: View,
        txtLabel: TextView,
        rvConfig: RecyclerView
    ) {
        val config = arrListConfig.getOrNull(index)
        if (config == null) {
            linConfig.visibility = View.GONE
            return
        }
        linConfig.visibility = View.VISIBLE
        txtLabel.text = Global.firstLetterCaps(this, config.attribute_code ?: "")
        // This activity is the adapter's AttributeInterface, so taps come back to
        // onAttributeChange with configType index + 1 and this list's attribute id.
        rvConfig.adapter = ConfigAdapter(
            this, config.attributes ?: ArrayList(), this, config.type ?: "",
            index + 1, config.attribute_id?.toString() ?: ""
        )
    }

    // Returns the first option flagged as selected, or null when the list is missing or nothing is
    // chosen yet.
    private fun getSelectedOption(config: ProductDetailConfigurableOptionModel?): ProductDetailAttributeModel? {
        return config?.attributes?.firstOrNull { it.isSelected == true }
    }

    // Reads only the str* fields and remainingQty, so it shows the product first and the resolved
    // child after setConfigurationData.
    private fun showPriceAndStock() {
        val model = productDetail ?: return
        txtFinalPrice.text = Global.setPriceWithCurrency(this, strFinalPrice)
        txtRegularPrice.text = Global.setPriceWithCurrency(this, strRegularPrice)
        val discount: Int = Global.getDiscountedPrice(strFinalPrice, strRegularPrice)
        // A positive discount strikes through the regular price and paints the final price red;
        // otherwise only the final price shows, in black.
        if (discount > 0) {
            txtRegularPrice.paintFlags = txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtRegularPrice.visibility = View.VISIBLE
            txtDiscount.visibility = View.VISIBLE
            txtDiscount.text = discount.toString() + resources.getString(R.string.percentage_off)
            txtFinalPrice.setTextColor(resources.getColor(R.color.red))
        } else {
            txtRegularPrice.visibility = View.GONE
            txtDiscount.visibility = View.GONE
            txtFinalPrice.setTextColor(resources.getColor(R.color.black))
        }

        // Until a child is chosen, a configurable product shows the stock of the product itself.
        isNotifyMe = model.is_salable != true || remainingQty <= 0
        if (isNotifyMe) {
            txtStock.text = resources.getString(R.string.pd_sold_out)
            txtStock.setTextColor(resources.getColor(R.color.red))
            txtAddToCart.text = resources.getString(R.string.notify_me)
            linQuantity.visibility = View.GONE
        } else {
            txtStock.text = resources.getString(R.string.pd_in_stock)
            txtStock.setTextColor(resources.getColor(R.color.primary_text_color))
            txtAddToCart.text = resources.getString(R.string.pd_add_to_cart)
            linQuantity.visibility = View.VISIBLE
        }
        // For example, quantity 5 with a child holding 3 becomes 3; a child holding 0 resets it to
        // 1, and the stepper is hidden then.
        if (quantity > remainingQty) quantity = if (remainingQty > 0) remainingQty else 1
        txtQuantity.text = quantity.toString()
    }

    // Marks only the tapped option as selected in its list and then asks the server for the
    // children that carry it.
    override fun onAttributeChange(
        attributeId: String,
        model: ProductDetailAttributeModel,
        configType: Int,
        type: String,
        position: Int
    ) {
        // Disabled options still report taps; the second list shows them greyed and they can't be
        // chosen there. An option of the first list out of stock can be chosen, to ask "notify me".
        if (configType == 2 && model.isEnabled == false) return
        // configType 1 or 2 maps to arrListConfig index 0 or 1; a missing list ends the call.
        val options = arrListConfig.getOrNull(configType - 1)?.attributes ?: return
        for (i in options.indices) {
            options[i].isSelected = i == position
        }
        (if (configType == 1) rvConfig1 else rvConfig2).adapter?.notifyDataSetChanged()
        // A null option id is sent as "".
        configurationOption(attributeId, model.option_id ?: "", configType)
    }

    // Sends the parent id and the chosen attribute and option. When offline nothing is sent,
    // though the tapped option already shows as selected.
    private fun configurationOption(attributeId: String, optionId: String, configType: Int) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val request = ConfigurationOptionRequestModel(strProductID, attributeId, optionId)
            disposable = Global.getApiService()
                .configurationOption("configurableoption?lang=" + Global.getLanguage(this), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    // Status 200 with null data is treated as no children, which leaves
                    // strEntityID empty.
                    if (it.isNotEmpty() && it[0].status == 200) {
                        setConfigurationData(it[0].data ?: ArrayList(), configType)
                    } else {
                        showServerMessage(if (it.isNotEmpty()) it[0].message else null)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    /**
     * data holds one entry per child carrying the chosen option; its attributes are the child's
     * options in the other list. A choice in the first list enables the second list's options
     * that some child in stock has. The child is the entry that also carries the other list's
     * choice (or the only entry when there is one list).
     */
    private fun setConfigurationData(data: ArrayList<ConfigurationOptionDataModel>, configType: Int) {
        // Only a choice in the first list recomputes the second list, and only when a second list
        // exists.
        if (configType == 1 && arrListConfig.size > 1) {
            arrListConfig[1].attributes?.forEach { option ->
                option.isEnabled = data.any { child ->
                    child.attributes?.any { it.option_id == option.option_id && it.isEnabled } == true
                }
                // An option that becomes disabled also loses its selection, so it can't stand as
                // the other list's choice below.
                if (option.isEnabled == false) option.isSelected = false
            }
            rvConfig2.adapter?.notifyDataSetChanged()
        }
        // 2 - configType picks the other list: a choice in list 1 (configType 1) looks at index 1,
        // and a choice in list 2 looks at index 0.
        val child: ConfigurationOptionDataModel? = if (arrListConfig.size > 1) {
            val otherOption = getSelectedOption(arrListConfig[2 - configType])
            // With no choice in the other list, no child is resolved and strEntityID ends up
            // empty, so add-to-cart asks for options.
            if (otherOption == null) null
            else data.firstOrNull { c -> c.attributes?.any { it.option_id == otherOption.option_id } == true }
        } else {
            data.firstOrNull()
        }

        if (child != null) {
            strEntityID = child.entity_id ?: ""
            // A child without its own sku keeps the parent's sku.
            strSku = child.sku ?: (productDetail?.sku ?: "")
            strFinalPrice = child.final_price ?: ""
            strRegularPrice = child.regular_price ?: ""
            // A null child quantity becomes 0, which shows the choice as sold out.
            remainingQty = child.quantity ?: 0
            // The gallery changes only when the child has images.
            if (!child.image.isNullOrEmpty()) setImages(child.image)
        } else {
            strEntityID = ""
        }
        showPriceAndStock()
    }

    // A logged-in user's cart is stored on the server; a guest's cart is stored in the local
    // table, keyed by product id together with entity id.
    private fun addToCart(product: ProductsDataModel, sku: String?) {
        if (Global.isUserLoggedIn(this)) {
            addToCartOnline(product, sku)
        } else {
            // Guest cart: one row per child (entity id); adding again raises its quantity.
            if (productsDBHelper.isProductPresentInCart(product.productID, product.entityID)) {
                // The stored quantity and the new quantity are each read with Global.stringToInt,
                // added together and written back as text.
                val qty = Global.stringToInt(productsDBHelper.getQtyInCart(product.productID, product.entityID)) +
                    Global.stringToInt(product.quantity)
                productsDBHelper.updateProductsInCart(qty.toString(), product.productID, product.entityID)
            } else {
                productsDBHelper.addProductToCart(product)
            }
            // The guest path confirms with the local text only; no request is made.
            onAddedToCart(product, sku, resources.getString(R.string.pd_added_to_cart))
        }
    }

    // Sends the child entity id, the user id, the quantity and the parent id. When offline nothing
    // is sent and nothing is shown.
    private fun addToCartOnline(product: ProductsDataModel, sku: String?) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val request = AddToCartRequestModel(
                AddToCartModel(product.entityID, Global.getUserID(this), product.quantity, product.productID)
            )
            disposable = Global.getApiService()
                .addToCartApi("addtocart?lang=" + Global.getLanguage(this), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    if (it.isNotEmpty() && it[0].status == 200) {
                        // Prefers the server's own message, falling back to the local "added to
                        // cart" text.
                        onAddedToCart(product, sku, if (!it[0].message.isNullOrEmpty()) it[0].message!!
                        else resources.getString(R.string.pd_added_to_cart))
                    } else {
                        showServerMessage(if (it.isNotEmpty()) it[0].message else null)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    /** The server's message, or the general error when it sent none. */
    private fun showServerMessage(message: String?) {
        Global.showSnackBar(this, if (!message.isNullOrEmpty()) message else resources.getString(R.string.error), linMainHolder)
    }

    // Shared by the guest and online paths: logs the analytics event with the chosen colour and
    // size values, then shows msg.
    private fun onAddedToCart(product: ProductsDataModel, sku: String?, msg: String) {
        CustomEvents.eventAddToCart(
            this, product.entityID, product.name, product.brand, product.finalPrice, sku,
            product.colorValue, product.sizeValue
        )
        Global.showSnackBar(this, msg, linMainHolder)
    }

    // A guest is sent to login instead and the request is not made; after returning, the user must
    // tap again.
    private fun notifyMe(productId: String) {
        if (!Global.isUserLoggedIn(this)) {
            openLogin()
            return
        }
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // The user id is sent as a number, converted through Global.stringToInt.
            val request = NotifyMeRequestModel(Global.stringToInt(Global.getUserID(this)), productId)
            disposable = Global.getApiService()
                .notifyMe("notifyme?lang=" + Global.getLanguage(this), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    // Element 0's message is shown whatever its status; only an empty reply uses
                    // the general error text.
                    val msg = if (it.isNotEmpty()) it[0].message else resources.getString(R.string.error)
                    Global.showSnackBar(this, msg, linMainHolder)
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    // The login result comes back under requestCodeLogin, which only refreshes the hearts.
    private fun openLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.putExtra("from_checkout", "yes")
        startActivityForResult(loginIntent, requestCodeLogin)
    }

    // Both "" and "0" mean not in the wishlist; the related cards hold an Int id, which turns into
    // "0" when absent.
    private fun isInWishList(wishlistItemId: String?): Boolean {
        return !wishlistItemId.isNullOrEmpty() && wishlistItemId != "0"
    }

    // Guests are sent to login. Otherwise the analytics event is logged before the request, and
    // only onFail and onAddSuccess act on the reply.
    private fun addToWishList(productId: String?, name: String?, brand: String?, finalPrice: String?, sku: String?) {
        if (!Global.isUserLoggedIn(this)) {
            openLogin()
            return
        }
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            CustomEvents.eventAddToWishlist(this, productId, name, brand, finalPrice, sku, "", "")
            showProgressDialog("")
            Global.addWishList(this, productId ?: "", object : WishListInterface {
                override fun onFail(error: Throwable) {
                    hideProgressDialog()
                    Global.showSnackBar(this@ProductDetailActivity, resources.getString(R.string.error), linMainHolder)
                }

                override fun onAddSuccess(result: WishListResponseModel) {
                    hideProgressDialog()
                    // An empty result only hides the progress dialog and shows nothing.
                    if (result.isNotEmpty()) {
                        val msg = if (result[0].status == 200) resources.getString(R.string.add_wishlist_msg)
                        else result[0].message
                        Global.showSnackBar(this@ProductDetailActivity, msg, linMainHolder)
                        // The heart is redrawn from the local wishlist table, not from this
                        // result.
                        updateWishListMarks()
                    }
                }

                override fun onRemoveSuccess(result: WishListResponseModel) {
                }

                override fun onProductClickEvent(type: String, position: Int) {
                }
            })
        }
    }

    // Unlike adding, removing has no login check; only onFail and onRemoveSuccess act on the
    // reply.
    private fun removeWishList(wishlistItemId: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            Global.removeWishList(this, wishlistItemId, object : WishListInterface {
                override fun onFail(error: Throwable) {
                    hideProgressDialog()
                    Global.showSnackBar(this@ProductDetailActivity, resources.getString(R.string.error), linMainHolder)
                }

                override fun onAddSuccess(result: WishListResponseModel) {
                }

                override fun onRemoveSuccess(result: WishListResponseModel) {
                    hideProgressDialog()
                    if (result.isNotEmpty()) {
                        val msg = if (result[0].status == 200) resources.getString(R.string.remove_wishlist_msg)
                        else result[0].message
                        Global.showSnackBar(this@ProductDetailActivity, msg, linMainHolder)
                        updateWishListMarks()
                    }
                }

                override fun onProductClickEvent(type: String, position: Int) {
                }
            })
        }
    }

    /**
     * The hearts follow the local wishlist table, as on the home screen: an item takes the
     * wishlist_item_id of the row with its product id, else none.
     */
    private fun updateWishListMarks() {
        // Reads the table once and uses it for the product and every related card.
        val dbList = productsDBHelper.getAllWishListProducts()
        productDetail?.let { model ->
            model.wishlist_item_id = dbList.lastOrNull { it.product_id == model.id }?.wishlist_item_id ?: ""
            ivWishlist.setImageDrawable(
                resources.getDrawable(
                    if (isInWishList(model.wishlist_item_id)) R.drawable.ic_wishlist_red
                    else R.drawable.ic_wishlist_unselected
                )
            )
        }
        // The + makes a new list, but its items are the same objects the adapters show, so these
        // assignments change the cards.
        for (item in arrListSimilar + arrListRecommended) {
            item.wishlist_item_id = Global.stringToInt(dbList.lastOrNull { it.product_id == item.id }?.wishlist_item_id)
        }
        adapterSimilar?.notifyDataSetChanged()
        adapterRecommended?.notifyDataSetChanged()
    }

    // position comes from the adapter of the list passed in, so it indexes that list.
    private fun onRelatedProductClick(list: ArrayList<ProductDetailRelatedItemsModel>, type: String, position: Int) {
        val model = list[position]
        when (type) {
            "openProduct" -> {
                // Opens another instance of this screen for result, so a 105 from it finishes this
                // screen too.
                val intent = Intent(this, ProductDetailActivity::class.java)
                intent.putExtra("productID", model.id ?: "")
                intent.putExtra("isFromProductList", strIsFromProductList)
                startActivityForResult(intent, requestCodeProductDetail)
            }
            "addWishList" -> addToWishList(model.id, model.name, model.brand, model.final_price, model.sku)
            "removeWishList" -> removeWishList(model.wishlist_item_id.toString())
            "notifyMe" -> notifyMe(model.id ?: "")
            "addToCart" -> {
                // The card reads "notify me" for a simple product with no stock left.
                if ((model.remaining_qty ?: 0) > 0) {
                    // A related card is added as a simple product: its id serves as both product
                    // id and entity id, the quantity is "1" and every option field is "".
                    addToCart(
                        ProductsDataModel(
                            model.id, model.id, model.name ?: "", model.brand ?: "", model.image ?: "", "1",
                            model.final_price ?: "", model.price ?: "", model.remaining_qty.toString(),
                            "", "", "", "", "", "", "", ""
                        ), model.sku
                    )
                } else {
                    notifyMe(model.id ?: "")
                }
            }
        }
    }

    // A 105 from a nested detail screen is passed up and closes this screen; returning from login
    // only refreshes the hearts.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeProductDetail && resultCode == resultCodeCart) {
            setResult(resultCodeCart)
            finish()
        } else if (requestCode == requestCodeLogin) {
            updateWishListMarks()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the subscription held last is disposed; the wishlist calls through Global never set
        // it.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
