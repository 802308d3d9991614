/*
 * Hosts the app's main screen, where a bottom navigation bar switches between fragments that are
 * added once into fragment_frame and then only shown or hidden, never replaced. Each load method
 * sets the toolbar views, adds its fragment on first use (guarded by an is...Loaded flag) or shows
 * it, hides the others, and records activeFragment and selectedTabPosition. Flags such as
 * isHomeProductLoaded and isShopSubCategoryVisible remember which nested screen a tab should
 * restore, and onBackPressed walks back toward the home tab. Deep links, push payloads, search
 * results and barcode scans are routed to product detail, order detail or the shared product list.
 * Cart and wishlist badges are refreshed from DBHelper on each resume.
 */
package com.melrolix.miniso.home.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.melrolix.miniso.R
import com.melrolix.miniso.account.fragment.AccountFragment
import com.melrolix.miniso.cart.fragment.CartFragment
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.home.fragment.CategoryHomeFragment
import com.melrolix.miniso.orderdetail.activity.OrderDetailActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.product_listing.fragments.ProductListFragment
import com.melrolix.miniso.search.activity.BarCodeActivity
import com.melrolix.miniso.search.activity.SearchActivity
import com.melrolix.miniso.search.model.SearchRequestModel
import com.melrolix.miniso.search.model.SearchResponseModel
import com.melrolix.miniso.shops.fragment.CategoryShopFragment
import com.melrolix.miniso.shops.model.CategoryResponseModel
import com.melrolix.miniso.subcategories.fragment.ShopsSubCategoryFragment
import com.melrolix.miniso.subsubcategory.fragment.ShopsSubSubCategoryFragment
import com.melrolix.miniso.wishlist.fragment.WishListFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONObject

/**
 * Single activity that owns the bottom navigation and every top-level fragment; other screens call
 * its public load and click methods to navigate.
 */
class HomeActivity : BaseActivity() {

    /**
     * Set once accountFragment has been added to the frame; later account loads only show it.
     */
    private var isAccountLoaded = false
    /**
     * Makes sure a push payload in the launch intent is acted on at most once, because
     * loadHomeFragment runs again on every return to the home tab while the intent still carries
     * the extra.
     */
    private var isPushNotificationCalled = false
    /**
     * Time in milliseconds of the last back press that showed the exit snackbar; it starts at 0,
     * so the first press on the home root never exits.
     */
    private var backPressedTime: Long = 0
    /**
     * Index of the tab currently shown: 0 home, 1 shops, 2 cart, 3 wishlist, 4 account, and -1
     * before any load. Tab handlers do nothing when the tapped tab matches it. Cart and wishlist
     * use the same indexes as the badge positions in updateBadge.
     */
    private var selectedTabPosition: Int = -1
    /**
     * Assigned in initializeFields and read by the cart and wishlist loads and by updateBadge, so
     * it must be set before any of those run.
     */
    private lateinit var productsDBHelper: DBHelper
    /**
     * Holds the last barcode search subscription so onDestroy can dispose it; each new scan
     * overwrites it.
     */
    private var disposable: Disposable? = null

    /**
     * These three record which tab opened the shared product list, so that only that tab restores
     * the list when reselected. loadHomeProductFragment sets at most one of them and clears the
     * others.
     */
    private var isAccountProductLoaded = false
    private var isShopProductLoaded = false
    private var isWishListLoaded = false
    private var isCartLoaded = false
    private var isHomeProductLoaded = false
    /**
     * isShopsLoaded through isProductListLoaded mark that each fragment is already in
     * fragment_frame. FragmentManager rejects adding a fragment that is already added, so every
     * load adds on its first call and only shows on later calls.
     */
    private var isShopsLoaded = false
    private var isHomeLoaded = false
    private var isSubcategoryLoaded = false
    private var isSubSubcategoryLoaded = false
    private var isProductListLoaded = false
    /**
     * Track whether the shop tab last showed a sub-category or a sub-sub-category screen, so that
     * reselecting the tab reopens that screen with its saved model.
     */
    private var isShopSubCategoryVisible = false
    private var isShopSubSubCategoryVisible = false
    /**
     * Source of the open product list: "home", "shops", "subCategory", "subSubCategory" or
     * "account". It decides the selected tab and where back returns.
     */
    private var isFrom = ""
    /**
     * These four keep the last product list arguments, so a tab switch can reopen the list with
     * the same id, title, promotion and sort.
     */
    private var categoryIdHome = ""
    private var strPromotion = ""
    private var strSort = ""
    private var categoryTitleHome = ""
    /**
     * Models passed to the last sub-category and sub-sub-category loads. They are reused on back
     * navigation and tab reselection, and may be null.
     */
    private var shopSubCategoryModel: CategoryResponseModel? = null
    private var shopSubSubCategoryModel: CategoryResponseModel? = null

    //region- fragment views
    private val homeFragment: Fragment = CategoryHomeFragment()
    /**
     * Each fragment is created once with the activity and added to fragment_frame under its own
     * string tag on first load.
     */
    private val shopsFragment: Fragment = CategoryShopFragment()
    private val cartFragment: Fragment = CartFragment()
    private val wishListFragment: Fragment = WishListFragment()
    private val accountFragment: Fragment = AccountFragment()
    private var shopSubCategoryFragment: Fragment = ShopsSubCategoryFragment()
    private var shopSubSubCategoryFragment: Fragment = ShopsSubSubCategoryFragment()
    private val productListFragment: Fragment = ProductListFragment()
    private val fm = supportFragmentManager

    /**
     * The fragment currently shown. Every load hides it before showing its own fragment and then
     * updates it, and onBackPressed compares against it. It starts as homeFragment, which matches
     * the first load.
     */
    private var activeFragment: Fragment = homeFragment

    //endregion

    private val requestCodeSearch = 509
    /**
     * The request codes are 509 for search, 300 for the scanner and 309 for the camera permission.
     * onActivityResult also expects the result code to equal the request code.
     */
    private var requestBarCodeScanner = 300
    private var requestPermissionCamera = 309

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The toolbar views are configured before initializeFields, whose home load then overrides
        // their visibility for the home screen.
        initializeToolbar()
        // Creates DBHelper, shows any launch message and loads the home fragment, which may
        // immediately route a pending deep link or push payload.
        initializeFields()
        setFonts()
        onClickListeners()

        isNotificationPermissionEnabled()
    }

    /*INITIALIZE TOOLBAR*/
    private fun initializeToolbar() {
        //set toolbar back arrow
        val ivArrow = findViewById<ImageView>(R.id.ivArrow)
        val linBackArrow = findViewById<LinearLayout>(R.id.linBackArrow)
        val ivToolbarHeader = findViewById<ImageView>(R.id.ivToolbarHeader)
        val txtToolbarHeader = findViewById<TextView>(R.id.txtToolbarHeader)
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)

        // The home screen starts with the logo image instead of a text title, and with no back
        // arrow.
        linBackArrow.visibility = View.GONE
        txtToolbarHeader.visibility = View.GONE
        ivToolbarHeader.visibility = View.VISIBLE
        // Any non-English language gets logo_text_ar; English gets logo_text_en.
        if (!Global.isEnglishLanguage(this)) {
            ivToolbarHeader.setImageResource(R.drawable.logo_text_ar)
        } else {
            ivToolbarHeader.setImageResource(R.drawable.logo_text_en)
        }
        // On click of home delivery button a tooltip is displayed.
        ivDelivery.setOnClickListener {
            val message = resources.getString(R.string.home_delivery_msg)
            Global.showToolTip(this, message, ivDelivery)
        }
        // On click of free shipping  button a tooltip is displayed.
        ivFreeShipping.setOnClickListener {
            val message = resources.getString(R.string.free_shipping_msg)
            Global.showToolTip(this, message, ivFreeShipping)
        }
    }

    //region- initialize fields
    private fun initializeFields() {
        // Must exist before any cart or wishlist load or updateBadge reads counts from it.
        productsDBHelper = DBHelper(this)

        // An optional launch message is shown once as a snackbar; a missing or empty extra shows
        // nothing.
        if (intent.hasExtra("msgToShow")) {
            if (!intent.getStringExtra("msgToShow").isNullOrEmpty()) {
                val message = intent.getStringExtra("msgToShow") ?: ""
                Global.showSnackBar(this, message, linMainHolder)
            }
        }

        // Registers tab handling first, then shows home as the first screen without going through
        // the tab listener.
        setupBottomNavigation()
        loadHomeFragment()
    }
    //endregion

    private fun setFonts() {
        // Applies the navigation bar font from Global to the text title used by every non-home
        // screen.
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    //region- on click listeners
    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // The chosen category comes back through onActivityResult under requestCodeSearch.
        ivSearchToolbar.setOnClickListener {
            startActivityForResult(Intent(this, SearchActivity::class.java), requestCodeSearch)
        }

        ivScannerToolbar.setOnClickListener {
            // Opens the scanner at once if the camera is already granted; otherwise it asks, and
            // onRequestPermissionsResult opens the scanner. The Boolean result is ignored here.
            checkCameraPermission()
        }
    }
    //endregion

    //region- bottom navigation
    private fun setupBottomNavigation() {
        // Each known item returns true, so the bar shows it as selected. Reselecting the current
        // tab (a selectedTabPosition match) changes nothing, and unknown items return false.
        bottom_navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_home -> {
                    if (selectedTabPosition != 0) {
                        // The home tab restores the product list only if home opened it. For
                        // example, after loadHomeProductFragment(..., "home", ...) a tap on cart
                        // and then home reopens the list with the saved id, title, promotion and
                        // sort.
                        if (isProductListLoaded && isHomeProductLoaded) {
                            loadHomeProductFragment(
                                categoryIdHome,
                                categoryTitleHome,
                                isFrom,
                                strPromotion,
                                strSort
                            )
                        } else {
                            loadHomeFragment()
                        }
                    }
                    true
                }

                R.id.action_shops -> {
                    if (selectedTabPosition != 1) {
                        // The shop tab restores the deepest shop screen it last showed: the
                        // sub-category, then the sub-sub-category, then a product list opened from
                        // shops, and otherwise the shop root. The two visible flags are not both
                        // true after either sub-category loader, because each clears the other.
                        if (isShopSubCategoryVisible) {
                            loadShopSubCategoryFragment(shopSubCategoryModel)
                        } else if (isShopSubSubCategoryVisible) {
                            loadShopSubSubCategoryFragment(shopSubSubCategoryModel)
                        } else if (isProductListLoaded && isShopProductLoaded) {
                            loadHomeProductFragment(
                                categoryIdHome,
                                categoryTitleHome,
                                isFrom,
                                strPromotion,
                                strSort
                            )
                        } else {
                            loadShopsFragment()
                        }
                    }
                    true
                }

                R.id.action_cart -> {
                    if (selectedTabPosition != 2) {
                        loadCartFragment()
                    }
                    true
                }

                R.id.action_wishList -> {
                    if (selectedTabPosition != 3) {
                        loadWishListFragment()
                    }
                    true
                }

                R.id.action_account -> {
                    if (selectedTabPosition != 4) {
                        // The account tab works like home: it reopens the list only when the list
                        // was opened from the account screen.
                        if (isProductListLoaded && isAccountProductLoaded) {
                            loadHomeProductFragment(
                                categoryIdHome,
                                categoryTitleHome,
                                isFrom,
                                strPromotion,
                                strSort
                            )
                        } else {
                            loadAccountFragment()
                        }
                    }
                    true
                }

                else -> false
            }
        }
    }
    //endregion

    //region- load cart fragment
    fun loadCartFragment() {
        // Brings back the toolbar and bottom bar if showHideViews slid them away, so the cart
        // always opens with both visible.
        showTopBottomView()

        txtToolbarHeader.visibility = View.VISIBLE
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.VISIBLE
        linBackArrow.visibility = View.GONE

        // When the count is positive it is appended in parentheses. For example, a count of 3 adds
        // "(3)" to the my_cart string, while 0 shows the plain string.
        txtToolbarHeader.text =
            if (productsDBHelper.getTotalCartProductCount() > 0)
                "${resources.getString(R.string.my_cart)}(${productsDBHelper.getTotalCartProductCount()})"
            else
                resources.getString(R.string.my_cart)

        // The first visit adds the cart under tag "2". Later visits hide the previously active
        // fragment and show the cart.
        if (!isCartLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, cartFragment, "2")
                .show(cartFragment)
                .commit()
            isCartLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(cartFragment).commit()
        }
        selectedTabPosition = 2
        // A second transaction hides every other fragment, so only the cart stays visible whatever
        // earlier paths left showing.
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(shopsFragment)
            .hide(productListFragment)
            .hide(shopSubCategoryFragment)
            .hide(shopSubSubCategoryFragment)
            .hide(wishListFragment)
            .hide(accountFragment)
            .commit()
        // Updated last, so the next load hides the cart.
        activeFragment = cartFragment
    }
    //endregion

    //region- load wishlist fragment
    private fun loadWishListFragment() {
        txtToolbarHeader.visibility = View.VISIBLE
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.VISIBLE
        linBackArrow.visibility = View.GONE

        // Same title rule as the cart, using the wishlist count; for example, 5 saved items add
        // "(5)".
        txtToolbarHeader.text =
            if (productsDBHelper.getTotalWishlistProductCount() > 0)
                "${resources.getString(R.string.my_wishlist)}(${productsDBHelper.getTotalWishlistProductCount()})"
            else
                resources.getString(R.string.my_wishlist)

        // The first visit adds the wishlist under tag "3"; later visits only swap visibility.
        if (!isWishListLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, wishListFragment, "3")
                .show(wishListFragment)
                .commit()
            isWishListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(wishListFragment).commit()
        }
        selectedTabPosition = 3
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(shopsFragment)
            .hide(productListFragment)
            .hide(shopSubCategoryFragment)
            .hide(shopSubSubCategoryFragment)
            .hide(cartFragment)
            .hide(accountFragment)
            .commit()
        activeFragment = wishListFragment
    }
    //endregion

    //region- load home fragment
    private fun loadHomeFragment() {
        // Home is the only screen that shows the logo image instead of a text title.
        txtToolbarHeader.visibility = View.GONE
        ivToolbarHeader.visibility = View.VISIBLE

        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.VISIBLE
        linBackArrow.visibility = View.GONE

        // The first visit adds home under tag "0"; later visits only swap visibility.
        if (!isHomeLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, homeFragment, "0")
                .show(homeFragment)
                .commit()
            isHomeLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(homeFragment).commit()
        }
        selectedTabPosition = 0
        fm.beginTransaction()
            .hide(shopsFragment)
            .hide(cartFragment)
            .hide(productListFragment)
            .hide(shopSubCategoryFragment)
            .hide(shopSubSubCategoryFragment)
            .hide(wishListFragment)
            .hide(accountFragment)
            .commit()
        // Clears the home-opened list flag, so the next home tap goes to the root rather than the
        // list.
        isHomeProductLoaded = false
        activeFragment = homeFragment
        // A pending deep link takes priority over a push payload. Because initializeFields calls
        // this method at startup, this is where launch-time links and notifications are routed.
        if (Global.getStringFromSharedPref(this, "is_from_deeplink") == "yes") {
            deepLinking()
        } else if (intent.hasExtra("PUSH_RECEIVE_EVENT") && !isPushNotificationCalled) {
            pushNotification()
        }
    }

    /**
     * Opens product detail for the saved deeplink_id only while the flag is "yes". It then clears
     * all four deep-link keys so that later home loads do not repeat the navigation.
     */
    private fun deepLinking() {
        if (Global.getStringFromSharedPref(this, "is_from_deeplink") == "yes") {
            val intent = Intent(this, ProductDetailActivity::class.java)
            val productId = Global.getStringFromSharedPref(this, "deeplink_id")
            intent.putExtra("productID", productId)
            startActivity(intent)
        }
        // The keys are cleared even when the flag is not "yes".
        Global.saveStringInSharedPref(this, "is_from_deeplink", "")
        Global.saveStringInSharedPref(this, "deeplink_target", "")
        Global.saveStringInSharedPref(this, "deeplink_id", "")
        Global.saveStringInSharedPref(this, "deeplink_name", "")
    }

    /**
     * Reads the push payload as JSON with target_id, target and name. Target "O" opens order
     * detail (only for a logged-in user), "C" opens the product list with name as its title, "P"
     * opens product detail, and "CA" selects the cart tab. Without a target_id, only "CA" acts.
     */
    private fun pushNotification() {
        // Set before dispatching, so any later return to the home tab skips this payload.
        isPushNotificationCalled = true
        val strPushJson = intent.getStringExtra("PUSH_RECEIVE_EVENT").toString()
        val jsonData = JSONObject(strPushJson)
        var strTargetID = ""
        var strTargetName = ""
        // An empty target_id is treated as absent, and name is read only when an id exists.
        if (jsonData.has("target_id") && !jsonData.getString("target_id").isNullOrEmpty()) {
            strTargetID = jsonData.getString("target_id")
            if (jsonData.has("name")) {
                strTargetName = jsonData.getString("name")
            }
        }
        if (strTargetID.isNotEmpty()) {
            if (jsonData.has("target") && jsonData.getString("target") == "O") {
                if (Global.isUserLoggedIn(this)) {
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", strTargetID)
                    intent.putExtra("isFromPush", "yes")
                    startActivity(intent)
                }
            } else if (jsonData.has("target") && jsonData.getString("target") == "C") {
                // For example, {"target":"C","target_id":"12","name":"Bags"} loads the list for id
                // 12 titled Bags, opened from "home", so the home tab owns it.
                loadHomeProductFragment(strTargetID, strTargetName, "home", "", "")
            } else if (jsonData.has("target") && jsonData.getString("target") == "P") {
                val intent = Intent(this, ProductDetailActivity::class.java)
                intent.putExtra("productID", strTargetID)
                startActivity(intent)
            } else if (jsonData.has("target") && jsonData.getString("target") == "CA") {
                // Goes through a simulated tap, so the bar's selected item and the shown fragment
                // change together.
                clickCartTab()
            }
        } else {
            if (jsonData.has("target") && jsonData.getString("target") == "CA") {
                clickCartTab()
            }
        }
    }

    //endregion

    //region- load account fragment
    private fun loadAccountFragment() {
        // The account screen uses the menu_account title and shows the scanner. The first visit
        // adds it under tag "4".
        linBackArrow.visibility = View.GONE
        txtToolbarHeader.visibility = View.VISIBLE
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.VISIBLE
        txtToolbarHeader.text = resources.getString(R.string.menu_account)

        if (!isAccountLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, accountFragment, "4")
                .show(accountFragment)
                .commit()
            isAccountLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(accountFragment).commit()
        }
        selectedTabPosition = 4
        // Clears the account-opened list flag, so the next account tap shows this root.
        isAccountProductLoaded = false
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(shopsFragment)
            .hide(productListFragment)
            .hide(shopSubCategoryFragment)
            .hide(shopSubSubCategoryFragment)
            .hide(cartFragment)
            .hide(wishListFragment)
            .commit()
        activeFragment = accountFragment
    }
    //endregion

    //region- triggering bottom tabs (Click events)
    fun clickHomeTab() {
        // performClick on the item view fires the selection listener, so the highlighted item and
        // the shown fragment stay in sync. The same holds for the cart and shop helpers below.
        bottom_navigation.findViewById<BottomNavigationItemView>(R.id.action_home).performClick()
    }

    fun clickCartTab() {
        bottom_navigation.findViewById<BottomNavigationItemView>(R.id.action_cart).performClick()
    }

    fun clickShopTab() {
        bottom_navigation.findViewById<BottomNavigationItemView>(R.id.action_shops).performClick()
    }
    //endregion

    //region- load home product list fragment
    fun loadHomeProductFragment(
        id: String,
        title: String,
        loadFrom: String,
        promotion: String,
        sort: String
    ) {
        // Every argument is stored in fields first, so a later tab switch or back press can
        // rebuild the same list. The arguments bundle is replaced on every call.
        isFrom = loadFrom
        txtToolbarHeader.visibility = View.VISIBLE
        txtToolbarHeader.text = title
        this.categoryIdHome = id
        this.strPromotion = promotion
        this.strSort = sort
        categoryTitleHome = title
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        // List screens hide the scanner and show the back arrow, which calls onBackPressed.
        ivScannerToolbar.visibility = View.GONE
        linBackArrow.visibility = View.VISIBLE
        // Only categoryId, promotion and sort go to the fragment; the title is shown in the
        // toolbar only.
        val bundle = Bundle()
        bundle.putString("categoryId", categoryIdHome)
        bundle.putString("promotion", strPromotion)
        bundle.putString("sort", strSort)
        productListFragment.arguments = bundle
        // The first list load adds the fragment under tag "6"; later loads show it with the new
        // arguments.
        if (!isProductListLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, productListFragment, "6")
                .show(productListFragment)
                .commit()
            isProductListLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(productListFragment).commit()
        }
        when {
            // isFrom picks the owning tab: "home" gives tab 0, the three shop values give tab 1,
            // and "account" gives tab 4. Any other value leaves selectedTabPosition and the owner
            // flags unchanged. For example, "subCategory" selects tab 1 and clears both
            // sub-category flags, so reselecting shops reopens this list rather than the
            // sub-category.
            isFrom == "home" -> {
                selectedTabPosition = 0
                isHomeProductLoaded = true
                isShopProductLoaded = false
                isAccountProductLoaded = false
            }
            isFrom == "shops" || isFrom == "subCategory" || isFrom == "subSubCategory" -> {
                isShopProductLoaded = true
                isHomeProductLoaded = false
                isAccountProductLoaded = false
                isShopSubCategoryVisible = false
                isShopSubSubCategoryVisible = false
                selectedTabPosition = 1
            }
            isFrom == "account" -> {
                isAccountProductLoaded = true
                isShopProductLoaded = false
                isHomeProductLoaded = false
                selectedTabPosition = 4
            }
        }
        // Hides every fragment except the list; cart and wishlist are included in case they were
        // left showing.
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(shopsFragment)
            .hide(shopSubCategoryFragment)
            .hide(shopSubSubCategoryFragment)
            .hide(wishListFragment)
            .hide(accountFragment)
            .hide(cartFragment)
            .commit()
        activeFragment = productListFragment
    }
    //endregion

    //region- load shop sub category fragment
    fun loadShopSubCategoryFragment(categoryModel: CategoryResponseModel?) {
        // Saves the model, so back from the sub-sub-category and shop tab reselection can rebuild
        // this screen. A null model gives an empty title.
        isShopSubCategoryVisible = true
        shopSubCategoryModel = categoryModel
        txtToolbarHeader.visibility = View.VISIBLE
        txtToolbarHeader.text = shopSubCategoryModel?.name ?: ""
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.GONE
        linBackArrow.visibility = View.VISIBLE
        val bundle = Bundle()
        // Passed under the key "categoryModel"; the fragment receives the whole model, not just an
        // id.
        bundle.putSerializable("categoryModel", shopSubCategoryModel)
        shopSubCategoryFragment.arguments = bundle
        // The first visit adds the fragment under tag "7".
        if (!isSubcategoryLoaded) {
            fm.beginTransaction().add(R.id.fragment_frame, shopSubCategoryFragment, "7")
                .show(shopSubCategoryFragment)
                .commit()
            isSubcategoryLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(shopSubCategoryFragment).commit()
        }
        selectedTabPosition = 1
        // shopSubSubCategoryFragment is not in this list, so it is hidden only when it was the
        // active fragment in the transaction above.
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(shopsFragment)
            .hide(productListFragment)
            .hide(wishListFragment)
            .hide(accountFragment)
            .hide(cartFragment)
            .commit()
        // Setting the sub-category flag and clearing the sub-sub flag makes the shop tab restore
        // this level.
        isShopSubCategoryVisible = true
        isShopSubSubCategoryVisible = false
        activeFragment = shopSubCategoryFragment
    }

    //endregion

    //region- load shop sub sub category fragment
    fun loadShopSubSubCategoryFragment(categoryModel: CategoryResponseModel?) {
        // Saves the model for shop tab reselection and for back from a list opened at this level.
        // Unlike the sub-category load, the visible flag is set at the end.
        shopSubSubCategoryModel = categoryModel
        txtToolbarHeader.visibility = View.VISIBLE
        txtToolbarHeader.text = shopSubSubCategoryModel?.name ?: ""
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.GONE
        linBackArrow.visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putSerializable("categoryModel", shopSubSubCategoryModel)
        shopSubSubCategoryFragment.arguments = bundle
        if (!isSubSubcategoryLoaded) {
            // The first visit adds the fragment under tag "8".
            fm.beginTransaction().add(R.id.fragment_frame, shopSubSubCategoryFragment, "8")
                .show(shopSubSubCategoryFragment)
                .commit()
            isSubSubcategoryLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(shopSubSubCategoryFragment).commit()
        }
        selectedTabPosition = 1
        // Here the sub-category fragment is hidden too, since the sub-sub level replaces it on
        // screen.
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(shopsFragment)
            .hide(productListFragment)
            .hide(shopSubCategoryFragment)
            .hide(wishListFragment)
            .hide(accountFragment)
            .hide(cartFragment)
            .commit()
        isShopSubSubCategoryVisible = true
        isShopSubCategoryVisible = false
        activeFragment = shopSubSubCategoryFragment
    }

    //endregion

    fun loadShopsFragment() {
        // The shop root shows the menu_shops title and the scanner, and has no back arrow.
        txtToolbarHeader.visibility = View.VISIBLE
        ivToolbarHeader.visibility = View.GONE
        linWishlist.visibility = View.VISIBLE
        ivWishlistToolbar.visibility = View.GONE
        ivSearchToolbar.visibility = View.VISIBLE
        ivScannerToolbar.visibility = View.VISIBLE
        linBackArrow.visibility = View.GONE
        txtToolbarHeader.text = resources.getString(R.string.menu_shops)

        if (!isShopsLoaded) {
            // The first visit adds the fragment under tag "1".
            fm.beginTransaction().add(R.id.fragment_frame, shopsFragment, "1")
                .show(shopsFragment)
                .commit()
            isShopsLoaded = true
        } else {
            fm.beginTransaction().hide(activeFragment).show(shopsFragment).commit()
        }
        selectedTabPosition = 1
        fm.beginTransaction()
            .hide(homeFragment)
            .hide(cartFragment)
            .hide(productListFragment)
            .hide(shopSubCategoryFragment)
            .hide(shopSubSubCategoryFragment)
            .hide(wishListFragment)
            .hide(accountFragment)
            .commit()
        // Returning to the shop root clears these flags so the shop tab no longer restores a
        // sub-category screen or a product list opened from the shop tab.
        isShopSubCategoryVisible = false
        isShopSubSubCategoryVisible = false
        isShopProductLoaded = false
        activeFragment = shopsFragment
    }

    /**
     * true slides the toolbar up and the bottom bar down by their own heights over 500 ms. This
     * runs only while the toolbar is at rest (translationY 0), so repeated calls do not restart
     * the animation. false delegates to showTopBottomView.
     */
    fun showHideViews(isToHide: Boolean) {
        if (isToHide) {
            if (linToolbar.translationY == 0f) {
                linToolbar.animate()
                    .translationY(-linToolbar.height.toFloat())
                    .setInterpolator(AccelerateInterpolator(2f))
                    .withEndAction {
                        // After the slide, both views collapse to height 0 so the content gains
                        // their space. New LayoutParams carry no rules, so ALIGN_PARENT_BOTTOM is
                        // added again for the bottom bar.
                        val paramsToolbar = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0
                        )
                        linToolbar.layoutParams = paramsToolbar
                        val paramsBottomNavigation = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            0
                        )
                        paramsBottomNavigation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottom_navigation.layoutParams = paramsBottomNavigation
                    }
                    .setDuration(500)
                    .start()

                // Runs in parallel with the toolbar animation, with the same duration and
                // interpolator.
                bottom_navigation.animate()
                    .translationY(bottom_navigation.height.toFloat())
                    .setInterpolator(AccelerateInterpolator(2f))
                    .setDuration(500)
                    .start()
            }
        } else {
            showTopBottomView()
        }
    }

    /**
     * Runs only while the toolbar is displaced; the bottom bar's position is not checked
     * separately.
     */
    fun showTopBottomView() {
        if (linToolbar.translationY != 0f) {
            linToolbar.animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator(2f))
                .withStartAction {
                    val paramsToolbar = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    linToolbar.layoutParams = paramsToolbar
                    val paramsBottomNavigation = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    paramsBottomNavigation.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    bottom_navigation.layoutParams = paramsBottomNavigation
                }
                .setDuration(500)
                .start()
            bottom_navigation.animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator(2f))
                .setDuration(500)
                .start()
        }
    }

    /**
     * Positions 2 and 3 are the cart and wishlist items. Called from onResume and available to
     * other screens after they change counts.
     */
    fun updateBadge() {
        setBadgeCount(2, productsDBHelper.getTotalCartProductCount())
        setBadgeCount(3, productsDBHelper.getTotalWishlistProductCount())
    }

    /* set bottom bar badge count*/
    private fun setBadgeCount(position: Int, count: Int) {
        // The bottom navigation's first child is its menu view, and each tab item is a child of
        // that view at the given position.
        val bottomNavigationMenuView =
            bottom_navigation.getChildAt(0) as BottomNavigationMenuView
        val itemView =
            bottomNavigationMenuView.getChildAt(position) as BottomNavigationItemView

        // A fresh badge is inflated on each call, using the menu view only for layout params and
        // without attaching it yet.
        val badgeLayout = LayoutInflater.from(this)
            .inflate(R.layout.layout_bottom_tab_badge, bottomNavigationMenuView, false)
        val txtBadge = badgeLayout.findViewById<TextView>(R.id.txtBadgeCount)
        txtBadge.text = count.toString()
        txtBadge.typeface = Global.fontEnglishBoldOnly

        // Remove existing badge view to prevent duplication
        if (itemView.childCount != 2) { // Assuming the default view has two children
            itemView.removeViewAt(2)
        }

        // Add the custom badge view if count > 0
        if (count > 0) {
            // A count of 0 or less leaves the item with no badge, since any earlier badge was
            // removed above.
            itemView.addView(badgeLayout)
        }
    }

    /**
     * Runs only when the connectivity status is not 0; offline it does nothing and shows no
     * message. The barcode is sent as the second field of SearchRequestModel, with the language in
     * the query string.
     */
    private fun scanBarcodeApiCall(strBarcode: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")

            val requestModel = SearchRequestModel("", strBarcode)
            disposable = Global.getApiService().searchApi(
                "search?lang=${Global.getLanguage(this)}",
                requestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ searchResponse: SearchResponseModel ->
                    hideProgressDialog()
                    // There are three outcomes. A first result group with data opens product
                    // detail for its first item, a group without data shows the invalid-barcode
                    // alert, and an empty response shows a generic error snackbar.
                    if (!searchResponse.isNullOrEmpty()) {
                        if(!searchResponse[0].data.isNullOrEmpty()){
                            val intent = Intent(this, ProductDetailActivity::class.java)
                            // Only the first item of the first group is used; a missing id becomes
                            // "".
                            val id = searchResponse[0].data?.get(0)?.id ?: ""
                            intent.putExtra("productID", id)
                            startActivity(intent)
                        } else {
                            showBarcodeErrorAlert()
                        }

                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            linMainHolder
                        )
                    }
                }, { error: Throwable ->
                    hideProgressDialog()
                    // Network or parsing errors also hide the progress dialog and show the generic
                    // error snackbar.
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        linMainHolder
                    )
                })
        }

    }


    //region-handle result from bar code scanner
    private fun checkCameraPermission(): Boolean {
        // Returns true when the scanner was launched. It returns false when a permission request
        // was made, in which case onRequestPermissionsResult opens the scanner on grant.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    requestPermissionCamera
                )
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    requestPermissionCamera
                )
            }
            return false
        } else {
            val intent = Intent(this, BarCodeActivity::class.java)
            startActivityForResult(intent, requestBarCodeScanner)
            return true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On grant, opens the scanner. On denial, if the system will no longer show a rationale,
        // as after a "don't ask again" choice, it shows an alert leading to app settings.
        if (requestCode == requestPermissionCamera) {
            // grantResults can be empty when the request is interrupted, which counts as not
            // granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, BarCodeActivity::class.java)
                startActivityForResult(intent, requestBarCodeScanner)
            } else if(permissions.isNotEmpty()) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    showCameraPermissionAlert()
                } else if (Manifest.permission.CAMERA == permissions[0]) {

                }
            }
        }
    }

    private fun showCameraPermissionAlert() {
        val strTitle = getString(R.string.alert)
        val strMsg = getString(R.string.allow_camera_permission)
        val strNegative = getString(R.string.settings)
        val strPositive = getString(R.string.ok)
        // The label from the settings string is passed fourth and the one from ok fifth. The
        // callback opens this app's system details screen so the user can enable the camera there.
        Global.showAlert(
            this,
            strTitle,
            strMsg,
            strNegative,
            strPositive,
            object : AlertDialogInterface {
                override fun onClick() {
                    try {
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                        // NEW_TASK launches settings in its own task. Failures are caught and
                        // printed, so the alert click cannot crash the activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun showBarcodeErrorAlert() {
        val strTitle = getString(R.string.invalid_barcode)
        val strMsg = getString(R.string.no_match_found)
        val strPositive = getString(R.string.retry)
        val strNegative = getString(R.string.ok)

        // The callback simulates a tap on the scanner icon, which checks the permission again and
        // reopens the scanner.
        Global.showAlert(this, strTitle, strMsg, strPositive, strNegative, object : AlertDialogInterface {
            override fun onClick() {
                ivScannerToolbar.performClick()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A search result is accepted only when resultCode equals 509 and data carries both id and
        // name; it opens the list as if from "home". A scan is accepted when resultCode equals 300
        // and strBarcode is non-empty.
        if (requestCode == requestCodeSearch && resultCode == requestCode && data != null) {
            if (data.hasExtra("id") && data.hasExtra("name")) {
                val strId = data.getStringExtra("id") ?: ""
                val strName = data.getStringExtra("name") ?: ""
                this.loadHomeProductFragment(
                    strId,
                    strName,
                    "home",
                    "",
                    "",
                )

            }
        } else if (requestCode == requestBarCodeScanner && resultCode == requestBarCodeScanner && data != null) {
            if (data.hasExtra("strBarcode")) {
                val strBarcode = data.getStringExtra("strBarcode")
                if (!strBarcode.isNullOrEmpty()) {
                    scanBarcodeApiCall(strBarcode)
                }
            }
        }
    }
    //endregion

    override fun onResume() {
        super.onResume()
        // Badges are recomputed on every resume, so counts changed while this activity was in the
        // background are shown.
        updateBadge()
    }

    override fun onBackPressed() {
        // Back restores any hidden bars first. On the home root it needs a double press to exit.
        // Sub-sub-category returns to the sub-category with its saved model, sub-category returns
        // to the shop root, the list returns to the screen named by isFrom, and anything else
        // returns to home.
        showTopBottomView()
        if (selectedTabPosition == 0 && activeFragment == homeFragment) {
            // Exit only on a second back press within two seconds
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                // finish follows the default back handling to make sure the activity closes.
                super.onBackPressed()
                finish()
            } else {
                Global.showSnackBar(
                    this,
                    resources.getString(R.string.press_back_message),
                    linMainHolder
                )
                // For example, a press at 10000 ms stores that time: a second press at 11500
                // exits, since 10000 + 2000 > 11500, while one at 12500 shows the message again.
                backPressedTime = System.currentTimeMillis()
            }
        } else if (isSubSubcategoryLoaded && activeFragment == shopSubSubCategoryFragment) {
            this.loadShopSubCategoryFragment(shopSubCategoryModel)
        } else if (isSubcategoryLoaded && activeFragment == shopSubCategoryFragment) {
            this.loadShopsFragment()
        } else if (activeFragment == productListFragment) {
            // An isFrom value outside these five does nothing, leaving the list on screen.
            when (isFrom) {
                "home" -> {
                   this.loadHomeFragment()
                }
                "shops" -> {
                   this.loadShopsFragment()
                }
                "account" -> {
                  this.loadAccountFragment()
                }
                "subCategory" -> {
                   this.loadShopSubCategoryFragment(shopSubCategoryModel)
                }
                "subSubCategory" -> {
                  this.loadShopSubSubCategoryFragment(shopSubSubCategoryModel)
                }
            }
        } else {
            // Cart, wishlist, account and the shop root go home through a simulated tap, so the
            // bar's selection follows.
            clickHomeTab()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes a barcode search still in flight, so its callbacks do not touch the destroyed
        // activity's views.
        if (disposable != null) {
            if (!disposable!!.isDisposed) disposable!!.dispose()
        }
    }
}
