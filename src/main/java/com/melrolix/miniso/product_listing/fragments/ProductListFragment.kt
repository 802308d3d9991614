/*
 * Shows a paged two-column grid of products from the listing API, with filter, sort, wishlist,
 * cart and notify-me actions on it. Showing or resuming the fragment runs loadIfArgumentsChanged.
 * That either starts over through reloadList or only refreshes the wishlist marks. Each page goes
 * getProductList, then setData, then updateList, and scrolling near the end asks for the next
 * page. The filter groups from the first page are kept and edited through FilterActivity, and
 * their selected options go into every later request. The sort dialog replaces the sort value. One
 * disposable field holds whichever request started last, whether listing, add-to-cart or
 * notify-me. reloadList and onDestroy dispose it.
 */
package com.melrolix.miniso.product_listing.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melrolix.miniso.R
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.product_detail.model.AddToCartModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel
import com.melrolix.miniso.product_detail.model.NotifyMeRequestModel
import com.melrolix.miniso.product_listing.activity.FilterActivity
import com.melrolix.miniso.product_listing.adapter.ProductListingAdapter
import com.melrolix.miniso.product_listing.interfaces.ProductListInterface
import com.melrolix.miniso.product_listing.model.ProductListingAllFilterModel
import com.melrolix.miniso.product_listing.model.ProductListingModel
import com.melrolix.miniso.product_listing.model.ProductListingRequestModel
import com.melrolix.miniso.product_listing.model.ProductListingResponseItem
import com.melrolix.miniso.product_listing.model.ProductListingSortingModel
import com.melrolix.miniso.wishlist.interfaces.WishListInterface
import com.melrolix.miniso.wishlist.model.WishListResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_product_list.*

/**
 * The products of a category, promotion or sort, opened by HomeActivity.loadHomeProductFragment.
 * The one instance stays added and gets new arguments before it is shown again, so the list is
 * reloaded whenever the arguments differ from the ones it shows.
 */
class ProductListFragment : Fragment() {

    // Cast from the host in initializeFields, so the fragment must be hosted by HomeActivity or
    // that cast throws.
    private lateinit var mActivity: HomeActivity
    // Gives both the local wishlist table read by updateList and the guest cart used by addToCart.
    private lateinit var productsDBHelper: DBHelper
    private var disposable: Disposable? = null
    // Null until onViewCreated, so every use goes through ?. calls.
    private var adapterProductList: ProductListingAdapter? = null
    // Passed to the adapter, and the positions from ProductListInterface index into it.
    private val arrListProduct = ArrayList<ProductListingModel>(0)
    // Starts empty for each new argument set, is filled from the first page and is replaced by
    // what FilterActivity sends back.
    private var arrListFilter: ArrayList<ProductListingAllFilterModel>? = ArrayList()
    private val arrListSorting = ArrayList<ProductListingSortingModel>(0)
    // These three request values become "" when the matching argument is missing.
    private var categoryId = ""
    private var promotion = ""
    private var sort = ""
    // Key "categoryId|promotion|sort" of the list being shown, for example "5||price". It is null
    // before the first load, so the first check always reloads. A sort picked in the dialog is not
    // part of it, so that sort survives a resume with the same arguments.
    private var loadedArguments: String? = null
    // Pages are 1-based; totalPage comes from each answer and caps the scroll paging.
    private var currentPage = 1
    private var totalPage = 1
    // True while a listing request is running, so scrolling does not start a second one.
    private var isLoading = false
    // Page size, sent as the string "20".
    private val pageCount = 20
    // Also the result code FilterActivity must answer with before its extras are read.
    private val requestCodeFilter = 7
    private val requestCodeLogin = 100
    private val requestCodeProductDetail = 104
    // Compared with resultCode, not requestCode: ProductDetailActivity answering 105 sends the
    // user to the cart tab.
    private val requestCodeProductDetailCart = 105

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: it sets mActivity and the adapter that the listeners and later callbacks
        // use.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)
        adapterProductList = ProductListingAdapter(arrListProduct, interfaceProductList)
        val layoutManager = GridLayoutManager(mActivity, 2)
        // The loading footer takes the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapterProductList?.getItemViewType(position) == 2) 2 else 1
            }
        }
        rvProductList.layoutManager = layoutManager
        rvProductList.adapter = adapterProductList
        rvProductList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling down passes true and up passes false; layout passes with dy 0 are
                // ignored.
                if (dy != 0) {
                    mActivity.showHideViews(dy > 0)
                }
                // The next page is asked for when the last rows come into view.
                if (dy > 0 && !isLoading && currentPage < totalPage &&
                    layoutManager.findLastVisibleItemPosition() >= arrListProduct.size - 4
                ) {
                    // With 20 items loaded the trigger is a last visible position of 16 or more.
                    // The page number rises before the call, so getProductList asks for page 2,
                    // and isLoading then blocks repeats until the answer.
                    currentPage += 1
                    getProductList()
                }
            }
        })
    }

    private fun setFonts() {
        txtSort.typeface = Global.fontMedium
        txtFilter.typeface = Global.fontMedium
        txtProductCount.typeface = Global.fontRegular
        txtNoProducts.typeface = Global.fontMedium
    }

    private fun onClickListeners() {
        txtFilter.setOnClickListener {
            // The button does nothing until the first page has delivered filter groups; they
            // travel as a Serializable extra.
            if (!arrListFilter.isNullOrEmpty()) {
                val intent = Intent(mActivity, FilterActivity::class.java)
                intent.putExtra("filterData", arrListFilter)
                startActivityForResult(intent, requestCodeFilter)
            }
        }
        txtSort.setOnClickListener {
            if (arrListSorting.isNotEmpty()) {
                // Null names show as empty rows.
                val names = arrListSorting.map { it.sort_name ?: "" }.toTypedArray()
                // -1 when no option is marked selected, so the dialog opens with nothing checked.
                val checked = arrListSorting.indexOfFirst { it.isSelected == true }
                AlertDialog.Builder(mActivity)
                    .setTitle(txtSort.text)
                    .setSingleChoiceItems(names, checked) { dialog, which ->
                        dialog.dismiss()
                        // which indexes arrListSorting in the same order as names. The picked
                        // value replaces sort, the chosen filters are kept and the list restarts
                        // at page 1.
                        sort = arrListSorting[which].sort_value ?: ""
                        reloadList()
                    }
                    .show()
            }
        }
    }

    /**
     * Reads categoryId, promotion and sort; a change starts a new list with no filter chosen,
     * otherwise only the wishlist marks are refreshed.
     */
    private fun loadIfArgumentsChanged() {
        val newCategoryId = arguments?.getString("categoryId") ?: ""
        val newPromotion = arguments?.getString("promotion") ?: ""
        val newSort = arguments?.getString("sort") ?: ""
        // The three values joined into one key, so a change in any of them counts.
        val newArguments = "$newCategoryId|$newPromotion|$newSort"
        if (newArguments != loadedArguments) {
            loadedArguments = newArguments
            categoryId = newCategoryId
            promotion = newPromotion
            sort = newSort
            // A fresh empty list lets setData take the groups of the new answer, and
            // setFilterCount(0) drops the count from the label.
            arrListFilter = ArrayList()
            arrListSorting.clear()
            setFilterCount(0)
            reloadList()
        } else {
            updateList()
        }
    }

    private fun reloadList() {
        // Cancels the running request first so a late answer for the old query cannot append to
        // the new list.
        disposable?.dispose()
        currentPage = 1
        totalPage = 1
        // The footer row is removed before the list is cleared and redrawn empty.
        adapterProductList?.removeLoadingFooter()
        arrListProduct.clear()
        adapterProductList?.notifyDataSetChanged()
        txtNoProducts.visibility = View.GONE
        getProductList()
    }

    /**
     * The selected options of every group, as {"color": "12,14"}.
     */
    private fun getSelectedAttributes(): JsonObject {
        val attributes = JsonObject()
        // Groups with no selected option are left out, so with nothing chosen the object is empty;
        // a null attribute_code becomes the key "".
        for (filter in arrListFilter ?: ArrayList()) {
            val ids = filter.options?.filter { it.isSelected == true }?.map { it.option_id ?: "" }
            if (!ids.isNullOrEmpty()) {
                attributes.addProperty(filter.attribute_code ?: "", ids.joinToString(","))
            }
        }
        return attributes
    }

    private fun getProductList() {
        // A status of 0 means no connection; then nothing happens, with no message and isLoading
        // unchanged.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            isLoading = true
            // The first page blocks the screen with the progress dialog, and later pages only
            // append the footer row.
            if (currentPage == 1) {
                mActivity.showProgressDialog("")
            } else {
                adapterProductList?.addLoadingFooter()
            }
            // Positional arguments, so their order must follow ProductListingRequestModel's
            // constructor.
            val requestModel = ProductListingRequestModel(
                getSelectedAttributes(),
                categoryId,
                pageCount.toString(),
                Global.getUserID(mActivity),
                currentPage.toString(),
                sort,
                promotion
            )
            disposable = Global.apiService.productListing(
                "products?lang=" + Global.getLanguage(mActivity), requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both outcomes reset isLoading, the dialog and the footer first, so scrolling
                    // can ask again.
                    isLoading = false
                    mActivity.hideProgressDialog()
                    adapterProductList?.removeLoadingFooter()
                    // Only status 200 in the first item counts as success; otherwise its message,
                    // or the generic error when the list is empty or has no message.
                    if (it.isNotEmpty() && it[0].status == 200) {
                        setData(it[0])
                    } else {
                        val msg = if (it.isNotEmpty()) it[0].message else null
                        Global.showSnackBar(mActivity, msg ?: getString(R.string.error), relMainHolder)
                    }
                }, {
                    isLoading = false
                    mActivity.hideProgressDialog()
                    adapterProductList?.removeLoadingFooter()
                    Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                })
        }
    }

    private fun setData(result: ProductListingResponseItem) {
        // A missing total_page becomes 1, which stops paging after this page.
        totalPage = result.total_page ?: 1
        // Groups, sort options, button visibility and the product count are only taken from page
        // 1.
        if (currentPage == 1) {
            // The groups are taken from the first answer only, so the options the user picks
            // stay selected while the list is reloaded with them.
            if (arrListFilter.isNullOrEmpty()) {
                arrListFilter = result.all_filter ?: ArrayList()
            }
            // Sort options are replaced on every first page, including the reload after a dialog
            // choice, so their selected flags follow the answer.
            arrListSorting.clear()
            arrListSorting.addAll(result.sorting ?: ArrayList())
            txtFilter.visibility = if (arrListFilter.isNullOrEmpty()) View.GONE else View.VISIBLE
            txtSort.visibility = if (arrListSorting.isEmpty()) View.GONE else View.VISIBLE
            // The total count from the answer is formatted into R.string.items, with 0 when
            // missing.
            txtProductCount.text =
                String.format(getString(R.string.items), (result.product_count ?: 0).toString())
        }
        // The adapter receives each page to append.
        adapterProductList?.addAll(result.data ?: ArrayList())
        // The empty text shows whenever the list is still empty after the append, which in
        // practice means an empty first page.
        txtNoProducts.visibility = if (arrListProduct.isEmpty()) View.VISIBLE else View.GONE
        // Marks every loaded product, not only the new page.
        updateList()
    }

    private fun setFilterCount(count: Int) {
        // A count of 3 gives the filter label followed by "(3)"; 0 or less shows the bare label.
        txtFilter.text =
            if (count > 0) "${getString(R.string.filter)}($count)" else getString(R.string.filter)
    }

    /**
     * Copies the wishlist marks from the local wishlist table: 0 unless a row has the product's
     * id.
     */
    private fun updateList() {
        // The whole table is read on each call and every product is compared with every row.
        val dbList = productsDBHelper.getAllWishListProducts()
        for (product in arrListProduct) {
            // Products without an id keep whatever mark they had.
            if (product.id == null) continue
            // Reset first so a product that left the table loses its mark; when several rows
            // match, the last one wins.
            product.wishlist_item_id = 0
            for (row in dbList) {
                if (product.id == row.product_id) {
                    product.wishlist_item_id = Global.stringToInt(row.wishlist_item_id)
                }
            }
        }
        // The whole grid is redrawn and the activity's badge refreshed after each pass.
        adapterProductList?.notifyDataSetChanged()
        mActivity.updateBadge()
    }

    private val interfaceProductList = object : ProductListInterface {
        override fun onProductClickEvent(type: String, position: Int) {
            // position indexes arrListProduct; the type strings come from the adapter's card
            // actions.
            val model = arrListProduct[position]
            when (type) {
                "openProduct" -> {
                    val intent = Intent(mActivity, ProductDetailActivity::class.java)
                    intent.putExtra("productID", model.id ?: "")
                    // The detail answer is handled in onActivityResult under
                    // requestCodeProductDetail.
                    intent.putExtra("isFromProductList", "yes")
                    startActivityForResult(intent, requestCodeProductDetail)
                }
                "addWishList" -> {
                    // Adding to the wishlist and notify-me need a signed-in user; guests are sent
                    // to login instead.
                    if (Global.isUserLoggedIn(mActivity)) {
                        addToWishList(model.id ?: "")
                    } else {
                        openLogin()
                    }
                }
                "removeWishList" -> removeWishList(model.wishlist_item_id.toString())
                "addToCart" -> addToCart(model)
                "notifyMe" -> {
                    if (Global.isUserLoggedIn(mActivity)) {
                        // notifyMe receives the product id, or "" when it is missing.
                        notifyMe(model.id ?: "")
                    } else {
                        openLogin()
                    }
                }
            }
        }
    }

    private fun openLogin() {
        val loginIntent = Intent(mActivity, LoginActivity::class.java)
        loginIntent.putExtra("from_checkout", "yes")
        startActivityForResult(loginIntent, requestCodeLogin)
    }

    // The answer arrives in wishListListener, which also hides the progress dialog; offline
    // nothing happens.
    private fun addToWishList(productId: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            Global.addWishList(mActivity, productId, wishListListener)
        }
    }

    private fun removeWishList(wishlistItemId: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            Global.removeWishList(mActivity, wishlistItemId, wishListListener)
        }
    }

    /** One listener for the heart's add and remove: the snackbar, then the hearts re-read from table_wishlist. */
    private val wishListListener = object : WishListInterface {
        override fun onFail(error: Throwable) {
            mActivity.hideProgressDialog()
            Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
        }

        override fun onAddSuccess(result: WishListResponseModel) = onWishListResult(result, R.string.add_wishlist_msg)

        override fun onRemoveSuccess(result: WishListResponseModel) = onWishListResult(result, R.string.remove_wishlist_msg)

        // Required by WishListInterface; product taps reach this fragment through
        // interfaceProductList.
        override fun onProductClickEvent(type: String, position: Int) {
        }
    }

    private fun onWishListResult(result: WishListResponseModel, successMessage: Int) {
        mActivity.hideProgressDialog()
        // An empty answer only hides the dialog. Status 200 shows the given success text, and any
        // other status shows the server's message.
        if (result.isNotEmpty()) {
            if (result[0].status == 200) {
                Global.showSnackBar(mActivity, getString(successMessage), relMainHolder)
                updateList()
            } else {
                Global.showSnackBar(mActivity, result[0].message, relMainHolder)
            }
        }
    }

    /**
     * "Buy now" of a simple product: one more unit in the cart, then the cart tab. A guest's cart
     * is the local table, a signed-in user's the store's.
     */
    private fun addToCart(model: ProductListingModel) {
        if (Global.isUserLoggedIn(mActivity)) {
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                mActivity.showProgressDialog("")
                // A simple product is sent as its own parent, with customer id, quantity "1" and
                // the product id in both id fields.
                val requestModel = AddToCartRequestModel(
                    AddToCartModel(model.id ?: "", Global.getUserID(mActivity), "1", model.id ?: "")
                )
                disposable = Global.apiService.addToCartApi(
                    "addtocart?lang=" + Global.getLanguage(mActivity), requestModel
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mActivity.hideProgressDialog()
                        // Only status 200 in the first item switches to the cart tab; otherwise
                        // the message or generic error shows.
                        if (it.isNotEmpty() && it[0].status == 200) {
                            mActivity.clickCartTab()
                        } else {
                            val msg = if (it.isNotEmpty()) it[0].message else null
                            Global.showSnackBar(mActivity, msg ?: getString(R.string.error), relMainHolder)
                        }
                    }, {
                        mActivity.hideProgressDialog()
                        Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                    })
            }
        } else {
            // The guest cart row is looked up by the product id passed twice, the same way
            // addProductToCart stores it below.
            if (productsDBHelper.isProductPresentInCart(model.id, model.id)) {
                val qty = Global.stringToInt(productsDBHelper.getQtyInCart(model.id, model.id))
                // Quantity rises by one only below the stock. With remaining_qty 3 and 3 in the
                // cart nothing changes, and a null stock counts as 0, so the quantity never rises;
                // the cart tab opens either way.
                if (qty < (model.remaining_qty ?: 0)) {
                    productsDBHelper.updateProductsInCart((qty + 1).toString(), model.id, model.id)
                }
            } else {
                // Positional fields: quantity "1", final price, price and the stock as text; the
                // eight empty strings leave the remaining columns blank.
                productsDBHelper.addProductToCart(
                    ProductsDataModel(
                        model.id, model.id, model.name, model.brand, model.image, "1",
                        model.final_price, model.price, (model.remaining_qty ?: 0).toString(),
                        "", "", "", "", "", "", "", ""
                    )
                )
            }
            // Both guest cases refresh the badge before showing the cart tab.
            mActivity.updateBadge()
            mActivity.clickCartTab()
        }
    }

    private fun notifyMe(productId: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            val requestModel =
                NotifyMeRequestModel(Global.stringToInt(Global.getUserID(mActivity)), productId)
            disposable = Global.apiService.notifyMe(
                "notifyme?lang=" + Global.getLanguage(mActivity), requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.hideProgressDialog()
                    if (it.isNotEmpty()) {
                        // The first item's message is shown whatever its status; an empty answer
                        // shows nothing.
                        Global.showSnackBar(mActivity, it[0].message, relMainHolder)
                    }
                }, {
                    mActivity.hideProgressDialog()
                    Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                })
        }
    }

    // The Serializable extra has to be cast to the generic list, which cannot be checked at run
    // time.
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // FilterActivity answers with the result code 7, on Apply and on Back alike.
        if (requestCode == requestCodeFilter && resultCode == requestCodeFilter && data != null) {
            // Any answer without applyFilter "yes" leaves filters and list untouched.
            if (data.getStringExtra("applyFilter") == "yes") {
                // If the extra is missing or not a list, the current groups are kept.
                arrListFilter =
                    data.getSerializableExtra("filterData") as? ArrayList<ProductListingAllFilterModel>
                        ?: arrListFilter
                // The label count comes from noFilterApplied, 0 when absent.
                setFilterCount(data.getIntExtra("noFilterApplied", 0))
                reloadList()
            }
        } else if (requestCode == requestCodeProductDetail) {
            // The cart result opens the cart tab; any other result, cancel included, re-reads the
            // wishlist marks.
            if (resultCode == requestCodeProductDetailCart) {
                mActivity.clickCartTab()
            } else {
                updateList()
            }
        }
    }

    /**
     * The first load happens here. A search opened from this list also sets new arguments while it
     * stays shown, so resuming checks them too.
     */
    override fun onResume() {
        super.onResume()
        loadIfArgumentsChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again through hide and show runs the same argument check as
        // resuming.
        if (!hidden) {
            loadIfArgumentsChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the last started request is cancelled; an earlier one stored in the same field is
        // not.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
