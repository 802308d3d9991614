/*
 * Drives the cart tab from two sources, the local DB for guests and the server for signed-in
 * users, choosing by login state each time loadCart runs: on view creation, when the tab is shown
 * again, and when login or checkout returns. The server's list, update and delete calls share
 * callCartApi, whose reply goes to setOnlineCart; that method rewrites table_cart before
 * setCartState counts it. Row events come in through interfaceCart as type strings. Checkout runs
 * a stock check first and then picks the next screen from hasAddress. One disposable field holds
 * whichever call was started last.
 */
package com.melrolix.miniso.cart.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrolix.miniso.R
import com.melrolix.miniso.address.activity.CheckoutAddAddressActivity
import com.melrolix.miniso.cart.adapter.OfflineCartAdapter
import com.melrolix.miniso.cart.adapter.OnlineCartAdapter
import com.melrolix.miniso.cart.interfaces.CartInterface
import com.melrolix.miniso.cart.model.CartItemModel
import com.melrolix.miniso.cart.model.CartResponseModel
import com.melrolix.miniso.cart.model.CheckItemStockRequestModel
import com.melrolix.miniso.cart.model.DeleteCartItemRequestModel
import com.melrolix.miniso.cart.model.MoveWishlistRequestModel
import com.melrolix.miniso.cart.model.UpdateCartModel
import com.melrolix.miniso.cart.model.UpdateCartRequestModel
import com.melrolix.miniso.checkout.activity.CheckoutActivity
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_cart.*

/**
 * HomeActivity's cart tab. A guest's cart is the local table_cart; a signed-in user's cart is the
 * store's, mirrored into table_cart so that the badge and the title count it.
 */
class CartFragment : Fragment() {

    // Assigned in initializeFields by casting the host activity, so the fragment can only be
    // hosted by HomeActivity; any other host makes the cast throw.
    private lateinit var mActivity: HomeActivity
    private lateinit var productsDBHelper: DBHelper
    private var disposable: Disposable? = null
    // Guest rows, refilled from the DB on every setOfflineCart; the offline row events index into
    // this list.
    private val arrListOfflineCart = ArrayList<ProductsDataModel>(0)
    // Signed-in rows from the last successful cart reply; the online row events and moveToWishList
    // index into this list.
    private val arrListOnlineCart = ArrayList<CartItemModel>(0)
    // Set only by setOnlineCart. It stays false for guests and before the first cart reply, and in
    // that case checkout leads to CheckoutAddAddressActivity.
    private var hasAddress = false
    private val requestCodeLogin = 104
    private val requestCodeCheckout = 567

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
        // First load of the cart; onHiddenChanged repeats it each time the tab becomes visible.
        loadCart()
    }

    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)
        rvCartList.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
    }

    private fun setFonts() {
        txtTotalLabel.typeface = Global.fontMedium
        txtTotal.typeface = Global.fontBold
        txtCheckout.typeface = Global.fontButton
        txtEmptyCart.typeface = Global.fontMedium
        txtGoShopping.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        txtGoShopping.setOnClickListener { mActivity.clickHomeTab() }
        // A guest who taps checkout is sent to login first, and the cart reloads when login
        // reports success in onActivityResult.
        txtCheckout.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                checkItemStock()
            } else {
                openLogin()
            }
        }
    }

    private fun loadCart() {
        if (Global.isUserLoggedIn(mActivity)) {
            getCartList()
        } else {
            setOfflineCart()
        }
    }

    private fun openLogin() {
        val loginIntent = Intent(mActivity, LoginActivity::class.java)
        loginIntent.putExtra("from_checkout", "yes")
        startActivityForResult(loginIntent, requestCodeLogin)
    }

    //region- guest cart
    private fun setOfflineCart() {
        // Reads the whole cart from the DB and sets a new OfflineCartAdapter each time, instead of
        // notifying the old adapter.
        arrListOfflineCart.clear()
        arrListOfflineCart.addAll(productsDBHelper.getAllCartProducts())
        rvCartList.adapter = OfflineCartAdapter(arrListOfflineCart, interfaceCart)
        // The total comes from the DB sum rather than from the list rows.
        txtTotal.text = Global.setPriceWithCurrency(
            mActivity, productsDBHelper.getTotalCartAmount().toString()
        )
        setCartState(arrListOfflineCart.isEmpty())
    }
    //endregion

    //region- signed-in cart
    private fun getCartList() {
        // Path is cart/<user id>?lang=<language>; for example, user 42 in "en" gives
        // "cart/42?lang=en".
        callCartApi(
            Global.apiService.cartListApi(
                "cart/" + Global.getUserID(mActivity) + "?lang=" + Global.getLanguage(mActivity)
            )
        )
    }

    private fun updateCartItem(model: CartItemModel, qty: String) {
        // The quantity string typed in the row is sent as it is; for signed-in users no stock
        // check happens on this side.
        val requestModel = UpdateCartRequestModel(
            UpdateCartModel(model.item_id, Global.getUserID(mActivity), qty)
        )
        callCartApi(
            Global.apiService.updateCartItem(
                "cart/update?lang=" + Global.getLanguage(mActivity), requestModel
            )
        )
    }

    private fun deleteCartItem(model: CartItemModel) {
        // A null item_id is sent as an empty string.
        val requestModel =
            DeleteCartItemRequestModel(model.item_id ?: "", Global.getUserID(mActivity))
        callCartApi(
            Global.apiService.deleteCartItem(
                "cart/delete?lang=" + Global.getLanguage(mActivity), requestModel
            )
        )
    }

    /**
     * The list, update and delete calls all answer with the whole cart, which is then shown.
     */
    private fun callCartApi(request: Observable<CartResponseModel>) {
        // A connectivity status of 0 skips the call with no dialog and no message, and the cart on
        // screen stays as it was.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            disposable = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.hideProgressDialog()
                    setOnlineCart(it)
                }, {
                    mActivity.hideProgressDialog()
                    Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                })
        }
    }

    private fun setOnlineCart(result: CartResponseModel) {
        if (result.isNotEmpty() && result[0].status == 200) {
            arrListOnlineCart.clear()
            // A null items list counts as an empty cart, so the empty state is shown.
            arrListOnlineCart.addAll(result[0].items ?: ArrayList())
            rvCartList.adapter = OnlineCartAdapter(arrListOnlineCart, interfaceCart)
            txtTotal.text = Global.setPriceWithCurrency(mActivity, result[0].totals?.total)
            // Any non-empty shipping_address in the reply makes the next checkout go to
            // CheckoutActivity instead of the add-address screen.
            hasAddress = !result[0].shipping_address.isNullOrEmpty()
            // table_cart is wiped and rebuilt from the reply before setCartState runs, because the
            // badge and the title count the DB and not this list.
            productsDBHelper.deleteTable("table_cart")
            for (item in arrListOnlineCart) {
                productsDBHelper.addProductToCart(
                    ProductsDataModel(
                        item.id, item.item_id, item.name, item.brand, item.image, item.qty,
                        item.final_price, item.price, (item.remaining_qty ?: 0).toString(),
                        "", "", "", "", "", "", "", ""
                    )
                )
            }
            setCartState(arrListOnlineCart.isEmpty())
        } else {
            // An empty reply or a null message falls back to the generic error string, and the
            // cart on screen is left unchanged.
            val msg = if (result.isNotEmpty()) result[0].message else null
            Global.showSnackBar(mActivity, msg ?: getString(R.string.error), relMainHolder)
        }
    }

    /**
     * The answer holds the customer's wishlist, which replaces the local one; the cart is then
     * loaded again without the item.
     */
    private fun moveToWishList(model: CartItemModel) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            val requestModel =
                MoveWishlistRequestModel(model.item_id, Global.getUserID(mActivity), model.id)
            disposable = Global.apiService.moveCartItemWIshList(
                "cart/movetowishlist?lang=" + Global.getLanguage(mActivity), requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.hideProgressDialog()
                    if (it.isNotEmpty() && it[0].status == 200) {
                        // The local wishlist is wiped and refilled only from this reply, so it
                        // mirrors the server's list after a move.
                        productsDBHelper.deleteTable("table_wishlist")
                        for (wishListItem in it[0].data) {
                            productsDBHelper.addProductToWishList(wishListItem)
                        }
                        Global.showSnackBar(mActivity, getString(R.string.add_wishlist_msg), relMainHolder)
                        // This starts a second request, which shows the dialog again and replaces
                        // disposable with the cart call.
                        getCartList()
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
    //endregion

    /**
     * Empty state, badge and the "My Cart(n)" title, which is shared with the other tabs and so
     * set only while the cart is shown.
     */
    private fun setCartState(isEmpty: Boolean) {
        linEmptyCart.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rvCartList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        linCheckout.visibility = if (isEmpty) View.GONE else View.VISIBLE
        // The badge is refreshed even while the tab is hidden; only the shared title waits until
        // the tab is shown.
        mActivity.updateBadge()
        if (!isHidden) {
            // With 3 items in table_cart, the title is the my_cart string followed by "(3)"; with
            // 0 items it is the string alone.
            val count = productsDBHelper.getTotalCartProductCount()
            mActivity.findViewById<TextView>(R.id.txtToolbarHeader).text =
                if (count > 0) "${getString(R.string.my_cart)}($count)" else getString(R.string.my_cart)
        }
    }

    private val interfaceCart = object : CartInterface {
        override fun onCartClickEvent(type: String, position: Int, value: String) {
            when (type) {
                "updateCartOffline" -> {
                    val model = arrListOfflineCart[position]
                    // The row has already written the new number; above the stock it is put back.
                    if (Global.stringToInt(value) <= Global.stringToInt(model.remainingQuantity)) {
                        productsDBHelper.updateProductsInCart(value, model.productID, model.entityID)
                        setOfflineCart()
                    } else {
                        rvCartList.adapter?.notifyItemChanged(position)
                    }
                }
                "deleteCartOffline" -> {
                    val model = arrListOfflineCart[position]
                    // Null product or entity ids are passed as empty strings.
                    productsDBHelper.deleteProductFromCart(model.productID ?: "", model.entityID ?: "")
                    setOfflineCart()
                }
                "moveToWishList" -> {
                    // Guests get the login screen; only signed-in users reach moveToWishList,
                    // which indexes the online list.
                    if (Global.isUserLoggedIn(mActivity)) {
                        moveToWishList(arrListOnlineCart[position])
                    } else {
                        openLogin()
                    }
                }
                "updateCartOnline" -> updateCartItem(arrListOnlineCart[position], value)
                "deleteCartOnline" -> deleteCartItem(arrListOnlineCart[position])
            }
        }
    }

    /**
     * Checks the stock first: a user with an address goes on to CheckoutActivity with the points
     * the order earns, one without to CheckoutAddAddressActivity.
     */
    private fun checkItemStock() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            // The user id is converted to an int, and both address ids are sent empty at this
            // step.
            val requestModel =
                CheckItemStockRequestModel(Global.stringToInt(Global.getUserID(mActivity)), "", "")
            disposable = Global.apiService.checkItemStock(
                "checkItemStock?lang=" + Global.getLanguage(mActivity), requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mActivity.hideProgressDialog()
                    if (it.isNotEmpty() && it[0].status == 200) {
                        val intent = if (hasAddress) {
                            Intent(mActivity, CheckoutActivity::class.java)
                                .putExtra("earn_points", it[0].data?.reward_points?.earn_points ?: "")
                        } else {
                            Intent(mActivity, CheckoutAddAddressActivity::class.java)
                        }
                        // The checkout screens return here with 567, and the cart reloads only if
                        // they also set reloadCart to "yes".
                        startActivityForResult(intent, requestCodeCheckout)
                    } else if (it.isNotEmpty() && it[0].status == 412) {
                        // Status 412 shows the server's message in an alert whose OK reloads the
                        // cart, so the rows shown match the server again.
                        Global.showAlert(
                            mActivity,
                            getString(R.string.alert),
                            it[0].message ?: "",
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            object : AlertDialogInterface {
                                override fun onClick() {
                                    getCartList()
                                }
                            })
                    } else {
                        // Any other status, or an empty reply, shows only the generic error, and
                        // the user stays on the cart.
                        Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                    }
                }, {
                    mActivity.hideProgressDialog()
                    Global.showSnackBar(mActivity, getString(R.string.error), relMainHolder)
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LoginActivity answers 104 once signed in; the checkout screens answer 567 on back.
        if (requestCode == requestCodeLogin && resultCode == Constants.LOGIN_RESULT_CODE) {
            loadCart()
        } else if (requestCode == requestCodeCheckout && resultCode == requestCodeCheckout &&
            data?.getStringExtra("reloadCart") == "yes"
        ) {
            loadCart()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the tab again reloads the cart, and this is also when setCartState can set the
        // shared title, since it skips the title while the tab is hidden.
        if (!hidden) {
            loadCart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the latest call is held here; disposing it stops its callback from touching the
        // destroyed views.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
