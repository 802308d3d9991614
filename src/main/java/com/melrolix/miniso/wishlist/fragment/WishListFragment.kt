/*
 * Runs the wishlist tab hosted by HomeActivity. onViewCreated wires a two-column grid over
 * arrListWishList, then loadWishList picks between the guest prompt and a server fetch.
 * getWishList replaces the list, rewrites table_wishlist row by row and calls setWishListState,
 * which refreshes the views, the badge and the shared title. Row taps arrive through
 * interfaceWishList and lead to removal, adding to the cart, a stock notice or the product screen.
 * A removal calls getWishList again. Coming back from login or the product screen, and every time
 * the tab is shown again, loadWishList runs again. One disposable field holds the most recent
 * request.
 */
package com.melrolix.miniso.wishlist.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.melrolix.miniso.R
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.product_detail.model.AddToCartModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel
import com.melrolix.miniso.product_detail.model.NotifyMeRequestModel
import com.melrolix.miniso.wishlist.adapter.WishListAdapter
import com.melrolix.miniso.wishlist.interfaces.WishListInterface
import com.melrolix.miniso.wishlist.model.WishListDataModel
import com.melrolix.miniso.wishlist.model.WishListResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_wishlist.*

/**
 * HomeActivity's wishlist tab. A signed-in user's wishlist is the store's, mirrored into
 * table_wishlist so that the badge, the title and the hearts elsewhere count it; a guest is asked
 * to sign in.
 */
class WishListFragment : Fragment() {

    // Cast from activity, so this fragment works only inside HomeActivity; otherwise
    // initializeFields throws ClassCastException.
    private lateinit var mActivity: HomeActivity
    private lateinit var productsDBHelper: DBHelper
    // Each request overwrites this field, so onDestroy disposes the request that was started last.
    private var disposable: Disposable? = null
    // The adapter renders this list, so it is cleared and refilled rather than reassigned.
    private val arrListWishList = ArrayList<WishListDataModel>(0)
    private val requestCodeLogin = 100
    private val requestCodeProductDetail = 104
    // Checked against the product screen's resultCode, not against a request code.
    private val requestCodeProductDetailCart = 105

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wishlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeFields comes first because it sets mActivity and the adapter, which the
        // listeners and loadWishList both use.
        initializeFields()
        setFonts()
        onClickListeners()
        loadWishList()
    }

    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)
        rvWishList.layoutManager = GridLayoutManager(mActivity, 2)
        // interfaceWishList is a property initializer that runs at construction, so it is already
        // set even though it is declared further down.
        rvWishList.adapter = WishListAdapter(arrListWishList, interfaceWishList)
    }

    private fun setFonts() {
        txtGuestWishList.typeface = Global.fontMedium
        txtSignIn.typeface = Global.fontButton
        txtEmptyWishList.typeface = Global.fontMedium
        txtGoShopping.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        txtSignIn.setOnClickListener { openLogin() }
        txtGoShopping.setOnClickListener { mActivity.clickShopTab() }
    }

    private fun loadWishList() {
        if (Global.isUserLoggedIn(mActivity)) {
            linGuestWishList.visibility = View.GONE
            getWishList()
        } else {
            // For a guest, clearing the list and hiding both the grid and the empty state leaves
            // only the sign-in prompt visible.
            arrListWishList.clear()
            rvWishList.adapter?.notifyDataSetChanged()
            rvWishList.visibility = View.GONE
            linEmptyWishList.visibility = View.GONE
            linGuestWishList.visibility = View.VISIBLE
        }
    }

    private fun openLogin() {
        val loginIntent = Intent(mActivity, LoginActivity::class.java)
        loginIntent.putExtra("from_checkout", "yes")
        // The login result comes back to onActivityResult under requestCodeLogin.
        startActivityForResult(loginIntent, requestCodeLogin)
    }

    /**
     * The store's list replaces table_wishlist, as at sign in.
     */
    private fun getWishList() {
        // Without a connection, the list, the views and the table stay as they were.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            disposable = Global.apiService.wishListApi(
                "wishlist/items/" + Global.getUserID(mActivity) + "?lang=" + Global.getLanguage(mActivity)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.hideProgressDialog()
                    // Success needs a non-empty answer with status 200 in its first element; null
                    // data becomes an empty list.
                    if (it.isNotEmpty() && it[0].status == 200) {
                        arrListWishList.clear()
                        arrListWishList.addAll(it[0].data ?: ArrayList())
                        // The table is emptied before the rows are inserted, so it ends up holding
                        // exactly the server's items, with no duplicates left from an earlier
                        // load.
                        productsDBHelper.deleteTable("table_wishlist")
                        for (wishListItem in arrListWishList) {
                            productsDBHelper.addProductToWishList(wishListItem)
                        }
                        // Runs after the table rewrite because the title count is read from
                        // table_wishlist.
                        setWishListState()
                    } else {
                        // A missing or null message falls back to the generic error string.
                        val msg = if (it.isNotEmpty()) it[0].message else null
                        Global.showSnackBar(mActivity, msg ?: getString(R.string.error), relMainHolder)
                    }
                }, {
                    mActivity.hideProgressDialog()
                    Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                })
        }
    }

    /**
     * List or empty state, badge and the "My Wishlist(n)" title, which is shared with the other
     * tabs and so set only while the wishlist is shown.
     */
    private fun setWishListState() {
        rvWishList.adapter?.notifyDataSetChanged()
        // These two lines show exactly one of the grid and the empty state.
        rvWishList.visibility = if (arrListWishList.isEmpty()) View.GONE else View.VISIBLE
        linEmptyWishList.visibility = if (arrListWishList.isEmpty()) View.VISIBLE else View.GONE
        mActivity.updateBadge()
        if (!isHidden) {
            // Counted from the database rather than from the list; after getWishList the two
            // agree. With 3 rows the title is the my_wishlist string followed by "(3)", and with 0
            // rows it is the bare string.
            val count = productsDBHelper.getTotalWishlistProductCount()
            mActivity.findViewById<TextView>(R.id.txtToolbarHeader).text =
                if (count > 0) "${getString(R.string.my_wishlist)}($count)" else getString(R.string.my_wishlist)
        }
    }

    // Inside this object, this is the listener itself, which is why it can be passed on to
    // Global.removeWishList.
    private val interfaceWishList = object : WishListInterface {
        override fun onFail(error: Throwable) {
            mActivity.hideProgressDialog()
            Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
        }

        // Left empty because nothing in this fragment calls Global.addWishList.
        override fun onAddSuccess(result: WishListResponseModel) {
        }

        override fun onRemoveSuccess(result: WishListResponseModel) {
            mActivity.hideProgressDialog()
            // An empty answer only hides the dialog and shows no message.
            if (result.isNotEmpty()) {
                if (result[0].status == 200) {
                    Global.showSnackBar(mActivity, getString(R.string.remove_wishlist_msg), relMainHolder)
                    // Fetching again rewrites table_wishlist and refreshes the grid, badge and
                    // title.
                    getWishList()
                } else {
                    Global.showSnackBar(mActivity, result[0].message, relMainHolder)
                }
            }
        }

        override fun onProductClickEvent(type: String, position: Int) {
            // position is used directly as an index into arrListWishList.
            val model = arrListWishList[position]
            // Any type string not listed here is ignored.
            when (type) {
                "deleteWishList" -> {
                    if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                        mActivity.showProgressDialog("")
                        // The dialog shown here is hidden by onRemoveSuccess or onFail.
                        Global.removeWishList(mActivity, model.wishlist_item_id, this)
                    }
                }
                "addToCart" -> addToCart(model.product_id)
                "notifyMe" -> notifyMe(model.product_id)
                "openProduct" -> {
                    val intent = Intent(mActivity, ProductDetailActivity::class.java)
                    intent.putExtra("productID", model.product_id)
                    startActivityForResult(intent, requestCodeProductDetail)
                }
            }
        }
    }

    /**
     * Only simple products in stock reach here: one unit goes to the store's cart, then the cart
     * tab opens.
     */
    private fun addToCart(productId: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            val requestModel = AddToCartRequestModel(
                AddToCartModel(productId, Global.getUserID(mActivity), "1", productId)
            )
            disposable = Global.apiService.addToCartApi(
                "addtocart?lang=" + Global.getLanguage(mActivity), requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.hideProgressDialog()
                    if (it.isNotEmpty() && it[0].status == 200) {
                        // On success the cart tab opens and the wishlist is left unchanged.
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
                    // Whatever message comes back is shown whatever its status; an empty answer
                    // shows nothing.
                    if (it.isNotEmpty()) {
                        Global.showSnackBar(mActivity, it[0].message, relMainHolder)
                    }
                }, {
                    mActivity.hideProgressDialog()
                    Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LoginActivity answers LOGIN_RESULT_CODE once signed in; the product screen answers 105
        // from "view cart", else its heart may have changed the wishlist.
        if (requestCode == requestCodeLogin && resultCode == Constants.LOGIN_RESULT_CODE) {
            loadWishList()
        } else if (requestCode == requestCodeProductDetail) {
            // Any other result, including a cancel, reloads the list, since the product screen may
            // have changed it.
            if (resultCode == requestCodeProductDetailCart) {
                mActivity.clickCartTab()
            } else {
                loadWishList()
            }
        }
    }

    // Tabs are hidden and shown rather than recreated, so every time this tab reappears it reloads
    // and picks up changes made elsewhere.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadWishList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only the latest request, and only if it is still live.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
