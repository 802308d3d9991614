/*
 * Builds a home tab that fetches one home payload for the user ID from Global, the app language
 * and the tab's parent category ID. It then fills three auto-scrolling banner pagers with dot
 * indicators and four horizontal lists. The fragment owns the backing ArrayLists and hands the
 * same instances to the adapters in initializeFields, so each later load clears and refills them
 * in place and then notifies the adapters. isFromRefresh decides whether a load covers the screen
 * with shimmer placeholders and a full-screen dialog, or relies on the swipe spinner, and which of
 * the two hideLoading ends. Wishlist taps go through the Global add and remove helpers, and
 * updateList re-derives every product's wishlist_item_id from the local database after a
 * successful change, on resume and when the fragment is unhidden.
 */
package com.melrolix.miniso.home.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.melrolix.miniso.R
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.home.adapter.HomeBannerAdapter
import com.melrolix.miniso.home.adapter.HomeCategoryAdapter
import com.melrolix.miniso.home.adapter.HomeShopSeriesAdapter
import com.melrolix.miniso.home.adapter.NewArrivalAdapter
import com.melrolix.miniso.home.interfaces.OnHomeItemClick
import com.melrolix.miniso.home.model.HomeResponseModel
import com.melrolix.miniso.home.model.ItemDataModel
import com.melrolix.miniso.home.model.ProductItemModel
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.wishlist.interfaces.WishListInterface
import com.melrolix.miniso.wishlist.model.WishListResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*
import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager

/**
 * Argument keys written by newInstance and read back in onViewCreated; both sides must use the
 * same constants.
 */
private const val ARG_TITLE = "title"
private const val ARG_ID = "id"

/**
 * The host must be a HomeActivity, because initializeFields casts activity to it and the cast
 * throws ClassCastException for any other host. A fragment built without the newInstance arguments
 * keeps an empty title and tab ID.
 */
class HomeFragment : Fragment() {

    /**
     * Assigned in initializeFields, which runs from onViewCreated. Any use before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: HomeActivity
    private var adapterBannerImage: HomeBannerAdapter? = null
    private var adapterMiddleBannerImage: HomeBannerAdapter? = null
    private var adapterBottomBannerImage: HomeBannerAdapter? = null
    private var adapterCategory: HomeCategoryAdapter? = null
    private var adapterSeries: HomeShopSeriesAdapter? = null
    private var adapterPopular: NewArrivalAdapter? = null
    private var adapterNewArrival: NewArrivalAdapter? = null
    /**
     * True only from the start of a pull-to-refresh until hideLoading clears it. While it is true,
     * getHomeData skips the skeleton and hideLoading stops the swipe spinner instead of the
     * activity's progress dialog.
     */
    private var isFromRefresh: Boolean = false
    /**
     * These lists are vals because the adapters keep references to these exact instances. Every
     * update must clear and refill them; swapping in a new list would leave the adapters showing
     * the old one.
     */
    private val arrCategories = ArrayList<ItemDataModel>(0)
    private val arrListSeries = ArrayList<ItemDataModel>(0)
    private val arrListBanner = ArrayList<ItemDataModel>(0)
    private val arrListMiddleBanner = ArrayList<ItemDataModel>(0)
    private val arrListBottomBanner = ArrayList<ItemDataModel>(0)
    private val arrListPopular = ArrayList<ProductItemModel>(0)
    private val arrListNewStore = ArrayList<ProductItemModel>(0)
    /**
     * The login screen is started with this code, but onActivityResult does not check it, so the
     * add is not retried after a login.
     */
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Used as a request code for the product detail screen.
     */
    private val requestCodeProductDetail = 104
    private lateinit var productsDBHelper: DBHelper
    private var skeletonProgressDialog: Dialog? = null
    /**
     * Each getHomeData call overwrites this, so onDestroyView disposes only the most recent home
     * request.
     */
    private var disposable: Disposable? = null
    /**
     * Used as a result code, not as a request code: onActivityResult opens the cart tab only when
     * the detail screen returns with result code 105.
     */
    private val requestCodeProductDetailCart: Int = 105
    private var tabTitle: String? = ""
    private var tabID = ""

    /**
     * One listener is shared by the category, series, popular and new arrival adapters. The
     * product is looked up by position in arrListNewStore when from is "new" and in arrListPopular
     * for any other value. For example, from "popular" with position 2 reads arrListPopular[2].
     */
    private val interfaceHome = object : OnHomeItemClick {
        override fun onItemClick(type: String, from: String, position: Int) {
            val model: ProductItemModel? =
                (if (from == "new") arrListNewStore else arrListPopular)[position]

            // Any type other than these three strings is ignored.
            when (type) {
                "openProduct" -> {
                    val i = Intent(mActivity, ProductDetailActivity::class.java)
                    // A null model sends an empty product ID rather than leaving the extra out.
                    i.putExtra("productID", model?.id ?: "")
                    i.putExtra("isFromProductList", "yes")
                    startActivityForResult(i, requestCodeProductDetail)
                }
                "removeWishList" -> {
                    // This passes the wishlist item ID, not the product ID. That value comes from
                    // the server data or from updateList, which sets 0 when the product is not in
                    // the local wishlist.
                    removeWishList(model?.wishlist_item_id.toString(), position, from)
                }
                "addWishList" -> {
                    // A user who is not logged in is sent to the login screen and nothing is added
                    // to the wishlist.
                    if (Global.isUserLoggedIn(mActivity)) {

                        // The analytics event fires before the request, so it is recorded even
                        // when the add later fails or the device is offline.
                        CustomEvents.eventAddToWishlist(
                            mActivity,
                            model?.id,
                            model?.name,
                            model?.brand,
                            model?.final_price,
                            model?.sku,
                            "",
                            ""
                        )
                        addToWishList(model?.id ?: "", position, from)
                    } else {
                        val loginIntent =
                            Intent(
                                mActivity, LoginActivity::class.java
                            )
                        loginIntent.putExtra("from_checkout", "yes")
                        startActivityForResult(loginIntent, LOGIN_REQUEST_CODE)
                    }
                }
            }
        }

    }

    /**
     * The order matters. initializeFields must set mActivity, the helper and the adapters before
     * setFonts and the listeners touch the views, and before getHomeData can deliver data into the
     * lists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            tabTitle = it.getString(ARG_TITLE)
            // The string template turns a missing ID argument into the text "null" instead of an
            // empty string. tabID goes straight into the parent_category_id query parameter.
            tabID = "${it.getString(ARG_ID)}"
        }
        initializeFields()
        setFonts()
        onClickListeners()
        getHomeData()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)

    }

    /**
     * Section headers get the bold face and the two "view all" links get the medium face from
     * Global.
     */
    private fun setFonts() {
        txtShopBySeriesHeader.typeface = Global.getFontBold()
        txtFeaturedCategoryHeader.typeface = Global.getFontBold()
        txtPopularProductHeader.typeface = Global.getFontBold()
        txtNewArrivalHeader.typeface = Global.getFontBold()
        txtViewAllPopular.typeface = Global.getFontMedium()
        txtViewAllNew.typeface = Global.getFontMedium()
    }

    /**
     * Binds each pager and RecyclerView to an adapter over the still-empty fragment lists. Data
     * arrives later through setData.
     */
    private fun initializeFields() {
        mActivity = activity as HomeActivity
        productsDBHelper = DBHelper(mActivity)

        // Each of the three banner blocks gets the full width, a height from Global.getDimension
        // with 120, and a bottom margin taken from the _10sdp dimension resource.
        val paramBanner = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Global.getDimension(mActivity, 120)
        )
        paramBanner.setMargins(
            0, 0, 0, mActivity.resources.getDimension(R.dimen._10sdp).toInt()
        )
        relBanner?.layoutParams = paramBanner
        adapterBannerImage = HomeBannerAdapter(mActivity, arrListBanner)
        viewPagerBanner?.adapter = adapterBannerImage
        // The banner lists are empty at this point, so this passes 0, which ViewPager replaces
        // with its default of 1. Later loads do not change this limit.
        viewPagerBanner?.offscreenPageLimit = arrListBanner.size

        val paramMiddleBanner = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Global.getDimension(mActivity, 120)
        )
        paramMiddleBanner.setMargins(
            0, 0, 0, mActivity.resources.getDimension(R.dimen._10sdp).toInt()
        )
        relMiddleBanner?.layoutParams = paramMiddleBanner
        adapterMiddleBannerImage = HomeBannerAdapter(mActivity, arrListMiddleBanner)
        viewPagerMiddleBanner?.adapter = adapterMiddleBannerImage
        viewPagerMiddleBanner?.offscreenPageLimit = arrListMiddleBanner.size

        val paramBottomBanner = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Global.getDimension(mActivity, 120)
        )
        paramBottomBanner.setMargins(
            0, 0, 0, mActivity.resources.getDimension(R.dimen._10sdp).toInt()
        )
        relBottomBanner?.layoutParams = paramBottomBanner
        adapterBottomBannerImage = HomeBannerAdapter(mActivity, arrListBottomBanner)
        viewPagerBottomBanner?.adapter = adapterBottomBannerImage
        viewPagerBottomBanner?.offscreenPageLimit = arrListBottomBanner.size

        // Shop-by-series scrolls horizontally in a single row.
        val mLayoutSeries = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        recyShopSeries.layoutManager = mLayoutSeries

        adapterSeries = HomeShopSeriesAdapter(arrListSeries, interfaceHome)
        recyShopSeries.adapter = adapterSeries

        // A horizontal grid with one span places items in a single row. The lookup returns 1 for
        // every position, so each item fills that row.
        val mCatLayoutManager =
                GridLayoutManager(mActivity, 1, GridLayoutManager.HORIZONTAL, false)
        mCatLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 1) 1
                else 1
            }
        }

        recyFeaturedCat.layoutManager = mCatLayoutManager
        adapterCategory = HomeCategoryAdapter(arrCategories, interfaceHome)
        recyFeaturedCat.adapter = adapterCategory

        // The same padding p is used on all four sides of both product lists. Turning clipping off
        // lets items scroll through the padding and draw outside their own bounds.
        val p = Global.getDimension(mActivity, 4)
        recyPopularProduct.setPadding(p, p, p, p)
        recyPopularProduct.clipToPadding = false
        recyPopularProduct.clipChildren = false
        val mLayoutPopular =
            LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        recyPopularProduct.layoutManager = mLayoutPopular
        // The tags "popular" and "new" passed here are the from values that interfaceHome uses to
        // choose which list a position indexes.
        adapterPopular = NewArrivalAdapter(arrListPopular, mActivity, "popular", interfaceHome)
        recyPopularProduct.adapter = adapterPopular

        recyNewArrival.setPadding(p, p, p, p)
        recyNewArrival.clipToPadding = false
        recyNewArrival.clipChildren = false
        val mLayoutNewArrivals =
            LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        recyNewArrival.layoutManager = mLayoutNewArrivals

        adapterNewArrival = NewArrivalAdapter(arrListNewStore, mActivity, "new", interfaceHome)
        recyNewArrival.adapter = adapterNewArrival
    }

    private fun onClickListeners() {

        // The flag is set before getHomeData so that the reload skips the skeleton and hideLoading
        // later stops this spinner.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getHomeData()
        }

        // Both "view all" links ask the activity to open its product list fragment. The links
        // differ only in title and in the final "new" or "popular" argument.
        txtViewAllNew.setOnClickListener {
            val title = mActivity.resources.getString(R.string.new_arrivals)
            mActivity.loadHomeProductFragment("0", title, "home", "", "new")
        }

        txtViewAllPopular.setOnClickListener {
            val title = mActivity.resources.getString(R.string.popular_products)
            mActivity.loadHomeProductFragment("0", title, "home", "", "popular")
        }
    }

    /**
     * Swaps every real section for its shimmer placeholder and starts the animations, then puts
     * the full-screen skeleton dialog on top. hideAppSkeleton undoes each step, so the two calls
     * must stay paired.
     */
    private fun showAppSkeleton() {
        viewPagerMiddleBanner?.visibility = View.GONE
        viewPagerBanner?.visibility = View.GONE
        viewPagerBottomBanner?.visibility = View.GONE
        recyFeaturedCat?.visibility = View.GONE
        recyShopSeries.visibility = View.GONE
        recyPopularProduct.visibility = View.GONE
        recyNewArrival.visibility = View.GONE

        shimmerTopBanner.visibility = View.VISIBLE
        shimmerMiddleBanner.visibility = View.VISIBLE
        shimmerBottomBanner.visibility = View.VISIBLE
        shimmerCat.visibility = View.VISIBLE
        shimmerSeries.visibility = View.VISIBLE
        shimmerPopular.visibility = View.VISIBLE
        shimmerNew.visibility = View.VISIBLE

        shimmerTopBanner.startShimmer()
        shimmerMiddleBanner.startShimmer()
        shimmerBottomBanner.startShimmer()
        shimmerCat.startShimmer()
        shimmerSeries.startShimmer()
        shimmerPopular.startShimmer()
        shimmerNew.startShimmer()

        showSkeletonDialog()

    }

    /**
     * Runs on success, on a null result and on error, so the placeholders and the skeleton dialog
     * never outlive a finished request.
     */
    private fun hideAppSkeleton() {
        shimmerTopBanner.visibility = View.GONE
        shimmerMiddleBanner.visibility = View.GONE
        shimmerBottomBanner.visibility = View.GONE
        shimmerCat.visibility = View.GONE
        shimmerSeries.visibility = View.GONE
        shimmerPopular.visibility = View.GONE
        shimmerNew.visibility = View.GONE

        viewPagerMiddleBanner?.visibility = View.VISIBLE
        viewPagerBanner?.visibility = View.VISIBLE
        viewPagerBottomBanner?.visibility = View.VISIBLE
        recyFeaturedCat?.visibility = View.VISIBLE
        recyShopSeries.visibility = View.VISIBLE
        recyPopularProduct.visibility = View.VISIBLE
        recyNewArrival.visibility = View.VISIBLE

        shimmerTopBanner.stopShimmer()
        shimmerMiddleBanner.stopShimmer()
        shimmerBottomBanner.stopShimmer()
        shimmerCat.stopShimmer()
        shimmerSeries.stopShimmer()
        shimmerPopular.stopShimmer()
        shimmerNew.stopShimmer()

        hideSkeletonProgressDialog()

    }

    /**
     * A connectivity status of 0 is treated as offline, and no request is made. Otherwise the
     * request path is built from the user ID, language and tabID; for example, user 12 and tab 3
     * give "home/12?lang=<language>&parent_category_id=3". The network call runs on the IO
     * scheduler and the result is delivered on the main thread, where the views can be touched.
     */
    private fun getHomeData() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            if (!isFromRefresh) {
                showAppSkeleton()
            }
            val apiService = Global.getApiService()
            disposable = apiService.homeDataApi(
                "home/${Global.getUserID(mActivity)}?lang=${
                    Global.getLanguage(mActivity)
                }&parent_category_id=$tabID"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // A non-null result ends loading first, then fills the views. A null result is
                    // handled like an error.
                    if (it != null) {
                        hideLoading()
                        hideAppSkeleton()
                        setData(it)
                    } else {
                        hideLoading()
                        // Hiding the main holder leaves only the snackbar. The next successful
                        // load makes the holder visible again in setData.
                        linMainHolder.visibility = View.GONE
                        hideAppSkeleton()
                        val msg = resources.getString(R.string.error)
                        Global.showSnackBar(mActivity, msg, swipeRefreshLayout)
                    }

                }, {
                    hideLoading()
                    linMainHolder.visibility = View.GONE
                    hideAppSkeleton()
                    val msg = resources.getString(R.string.error)
                    Global.showSnackBar(mActivity, msg, swipeRefreshLayout)
                })
        } else {
            // With no connection, a pull to refresh stops its spinner at once.
            hideLoading()
        }
    }


    /**
     * Reads only the first entry of the response. Every list section is refilled only when its
     * data is non-empty; when the data is null or empty, the section container is hidden and its
     * old list contents stay in memory.
     */
    private fun setData(result: HomeResponseModel) {
        linMainHolder.visibility = View.VISIBLE

        topBanner(result)
        middleBanner(result)
        bottomBanner(result)

        // For example, three featured categories replace whatever the list held before, the
        // adapter redraws, and the featured category block becomes visible.
        if (!result[0].featured_categories.isNullOrEmpty()) {
            arrCategories.clear()
            arrCategories.addAll(result[0].featured_categories!!)
            adapterCategory?.notifyDataSetChanged()
            relFeaturedCategory.visibility = View.VISIBLE
        } else {
            relFeaturedCategory.visibility = View.GONE
        }

        if (!result[0].series_banners.isNullOrEmpty()) {
            arrListSeries.clear()
            arrListSeries.addAll(result[0].series_banners!!)
            adapterSeries?.notifyDataSetChanged()
            relShopBySeries.visibility = View.VISIBLE
        } else {
            relShopBySeries.visibility = View.GONE
        }

        if (!result[0].popular_products.isNullOrEmpty()) {
            arrListPopular.clear()
            arrListPopular.addAll(result[0].popular_products!!)
            adapterPopular?.notifyDataSetChanged()
            relPopularProduct.visibility = View.VISIBLE
        } else {
            relPopularProduct.visibility = View.GONE
        }

        if (!result[0].new_in_store.isNullOrEmpty()) {
            arrListNewStore.clear()
            arrListNewStore.addAll(result[0].new_in_store!!)
            adapterNewArrival?.notifyDataSetChanged()
            relNewArrival.visibility = View.VISIBLE
        } else {
            relNewArrival.visibility = View.GONE
        }
        // The support contacts are stored globally for other screens. A null email or phone is
        // stored as the text "null", because toString on a null value returns "null".
        Global.SUPPORT_EMAIL = result[0].email.toString()
        Global.SUPPORT_CALL = result[0].phone.toString()
    }

    /**
     * Fills the bottom banner from middle_banner_2. In a language other than English the list is
     * reversed, the pager starts on the last index and scrolls left. For example, [A, B, C]
     * becomes [C, B, A] with currentItem 2, so A still shows first. Every load refills from the
     * response before reversing, so repeated loads never reverse twice.
     */
    private fun bottomBanner(result: HomeResponseModel) {
        var currentItem = 0

        if (result[0].middle_banner_2 != null && !result[0].middle_banner_2.isNullOrEmpty()) {
            arrListBottomBanner.clear()
            arrListBottomBanner.addAll(result[0].middle_banner_2!!)
            // For English the response order is kept and the pager starts at page 0.
            if (Global.isEnglishLanguage(mActivity)) {

            } else {
                arrListBottomBanner.reverse()
                currentItem = arrListBottomBanner.size - 1
                viewPagerBottomBanner.setDirection(AutoScrollViewPager.Direction.LEFT)
            }
            adapterBottomBannerImage?.notifyDataSetChanged()
            viewPagerBottomBanner.currentItem = currentItem
            relBottomBanner.visibility = View.VISIBLE
        } else {
            relBottomBanner.visibility = View.GONE
        }

        // The indicator dots and their page listener are rebuilt on every load and appear only when
        // there is more than one banner. Dot 0 starts selected.
        linIndicatorsBottomBanner.removeAllViews()
        viewPagerBottomBanner.clearOnPageChangeListeners()
        if (arrListBottomBanner.size > 1) {

            HScrollViewsBottomBanner.visibility = View.VISIBLE

            // One dot is added per banner, and the dot at index 0 starts selected.
            for (i in 0..arrListBottomBanner.size - 1) {
                val imageView = LayoutInflater.from(mActivity)
                        .inflate(R.layout.viewpager_rounded_indicator, null)
                (imageView.findViewById(R.id.imgBtnIndicator) as ImageButton).isSelected =
                        i == 0
                linIndicatorsBottomBanner.addView(imageView)
            }

            viewPagerBottomBanner.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Only the dot whose index equals the selected page is marked selected. Any
                // exception raised while updating the dots is caught and discarded.
                override fun onPageSelected(position: Int) {
                    try {
                        val childCount = linIndicatorsBottomBanner.childCount
                        if (childCount > 0) {
                            for (i in 0 until childCount) {
                                linIndicatorsBottomBanner.getChildAt(i)
                                    .findViewById<ImageView>(R.id.imgBtnIndicator).isSelected =
                                    position == i
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            })
        }
        // The settings below run on every load, including loads with no banners. The pager
        // advances every 5000 ms and wraps from the last page to the first. The slide animation is
        // stretched by a factor of 3.0, touching does not pause it, and the first automatic move
        // comes after 3000 ms.
        viewPagerBottomBanner.currentItem = currentItem
        viewPagerBottomBanner.interval = 5000L
        viewPagerBottomBanner.setCycle(true)
        viewPagerBottomBanner.scrollDurationFactor = 3.0
        viewPagerBottomBanner.setStopScrollWhenTouch(false)
        viewPagerBottomBanner.startAutoScroll(3000)
    }

    /**
     * Same flow as bottomBanner, driven by middle_banner_1 and feeding the middle pager, its
     * indicator row and its container.
     */
    private fun middleBanner(result: HomeResponseModel) {
        var currentItem = 0

        if (result[0].middle_banner_1 != null && !result[0].middle_banner_1.isNullOrEmpty()) {
            arrListMiddleBanner.clear()
            arrListMiddleBanner.addAll(result[0].middle_banner_1!!)
            if (Global.isEnglishLanguage(mActivity)) {

            } else {
                arrListMiddleBanner.reverse()
                currentItem = arrListMiddleBanner.size - 1
                viewPagerMiddleBanner.setDirection(AutoScrollViewPager.Direction.LEFT)
            }
            adapterMiddleBannerImage?.notifyDataSetChanged()
            viewPagerMiddleBanner.currentItem = currentItem
            relMiddleBanner.visibility = View.VISIBLE
        } else {
            relMiddleBanner.visibility = View.GONE
        }

        linIndicatorsMiddleBanner.removeAllViews()
        viewPagerMiddleBanner.clearOnPageChangeListeners()
        if (arrListMiddleBanner.size > 1) {

            HScrollViewsMiddleBanner.visibility = View.VISIBLE

            for (i in 0..arrListMiddleBanner.size - 1) {
                val imageView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.viewpager_rounded_indicator, null)
                (imageView.findViewById(R.id.imgBtnIndicator) as ImageButton).isSelected =
                    i == 0
                linIndicatorsMiddleBanner.addView(imageView)
            }

            viewPagerMiddleBanner.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    try {
                        val childCount = linIndicatorsMiddleBanner.childCount
                        if (childCount > 0) {
                            for (i in 0 until childCount) {
                                linIndicatorsMiddleBanner.getChildAt(i)
                                    .findViewById<ImageView>(R.id.imgBtnIndicator).isSelected =
                                    position == i
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            })
        }
        viewPagerMiddleBanner.currentItem = currentItem
        viewPagerMiddleBanner.interval = 5000L
        viewPagerMiddleBanner.setCycle(true)
        viewPagerMiddleBanner.scrollDurationFactor = 3.0
        viewPagerMiddleBanner.setStopScrollWhenTouch(false)
        viewPagerMiddleBanner.startAutoScroll(3000)
    }

    /**
     * Same flow for the top pager, fed from sliders. The container is shown before the list is
     * reversed for a language other than English.
     */
    private fun topBanner(result: HomeResponseModel) {
        var currentItem = 0
        if (!result[0].sliders.isNullOrEmpty()) {
            arrListBanner.clear()
            arrListBanner.addAll(result[0].sliders!!)
            relBanner.visibility = View.VISIBLE
            if (!Global.isEnglishLanguage(mActivity)) {
                arrListBanner.reverse()
                currentItem = arrListBanner.size - 1
                viewPagerBanner.setDirection(AutoScrollViewPager.Direction.LEFT)
            }
            adapterBannerImage?.notifyDataSetChanged()
            viewPagerBanner.currentItem = currentItem
        } else {
            relBanner.visibility = View.GONE
        }

        linIndicators.removeAllViews()
        viewPagerBanner.clearOnPageChangeListeners()
        if (arrListBanner.size > 1) {

            HScrollViews.visibility = View.VISIBLE
            for (i in 0..arrListBanner.size - 1) {
                val imageView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.viewpager_rounded_indicator, null)
                (imageView.findViewById(R.id.imgBtnIndicator) as ImageButton).isSelected =
                    i == 0
                linIndicators.addView(imageView)
            }

            viewPagerBanner.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    try {
                        val childCount = linIndicators.childCount
                        if (childCount > 0) {
                            for (i in 0 until childCount) {
                                linIndicators.getChildAt(i)
                                    .findViewById<ImageView>(R.id.imgBtnIndicator).isSelected =
                                    position == i
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            })
        }
        viewPagerBanner.currentItem = currentItem
        viewPagerBanner.interval = 5000L
        viewPagerBanner.setCycle(true)
        viewPagerBanner.scrollDurationFactor = 3.0
        viewPagerBanner.setStopScrollWhenTouch(false)
        viewPagerBanner.startAutoScroll(3000)
    }

    /**
     * On a normal load this hides the activity's progress dialog. On a refresh it stops the
     * spinner and clears isFromRefresh, but only while the spinner is still running, so the next
     * non-refresh load shows the skeleton again.
     */
    private fun hideLoading() {
        if (!isFromRefresh) {
            mActivity.hideProgressDialog()
        } else {
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout!!.isRefreshing && isFromRefresh) {
                    swipeRefreshLayout.isRefreshing = false
                    isFromRefresh = false
                }
            }
        }

    }

    /**
     * The cart tab opens only when the product detail request returns with result code 105. Every
     * other request and result pair, including the login result, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeProductDetail && resultCode == requestCodeProductDetailCart) {
            mActivity.clickCartTab()
        }

    }

    /**
     * Does nothing when offline. Otherwise it shows a progress dialog that is hidden on both
     * success and failure. On status 200 it shows a confirmation, and it resyncs the product lists
     * from the local database only when the response data is non-empty. A non-200 status shows the
     * server's message, and an empty response shows nothing.
     */
    private fun addToWishList(productId: String, position: Int, from: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            Global.addWishList(mActivity, productId, object : WishListInterface {
                override fun onFail(error: Throwable) {
                    mActivity.hideProgressDialog()
                    val msg = resources.getString(R.string.error)
                    Global.showSnackBar(mActivity, msg, swipeRefreshLayout)
                }

                override fun onAddSuccess(result: WishListResponseModel) {
                    mActivity.hideProgressDialog()
                    if (result.isNotEmpty()) {
                        if (result[0].status == 200) {
                            val msg = getString(R.string.add_wishlist_msg)
                            Global.showSnackBar(mActivity, msg, swipeRefreshLayout)

                            if (result[0].data != null && result[0].data!!.isNotEmpty()
                            ) {
                                updateList()
                            }
                        } else {
                            val msg = result[0].message
                            Global.showSnackBar(mActivity, msg, swipeRefreshLayout)
                        }
                    }
                }

                // The add call reports through onAddSuccess, so this callback and the click
                // callback are left empty here.
                override fun onRemoveSuccess(result: WishListResponseModel) {

                }

                override fun onProductClickEvent(type: String, position: Int) {

                }

            })
        }
    }

    /**
     * Mirrors addToWishList, except that any status 200 triggers updateList, whatever the response
     * data holds.
     */
    private fun removeWishList(wishlistItemId: String, position: Int, from: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("")
            Global.removeWishList(mActivity, wishlistItemId, object : WishListInterface {
                override fun onFail(error: Throwable) {
                    mActivity.hideProgressDialog()
                    val msg = mActivity.resources.getString(R.string.error)
                    Global.showSnackBar(mActivity, msg, swipeRefreshLayout)
                }

                override fun onAddSuccess(result: WishListResponseModel) {

                }

                override fun onRemoveSuccess(result: WishListResponseModel) {

                    mActivity.hideProgressDialog()
                    if (result.isNotEmpty()) {
                        if (result[0].status == 200) {
                            val msg = getString(R.string.remove_wishlist_msg)
                            Global.showSnackBar(mActivity, msg, swipeRefreshLayout)

                            updateList()
                        } else {
                            val msg = result[0].message
                            Global.showSnackBar(mActivity, msg, swipeRefreshLayout)
                        }
                    }

                }

                override fun onProductClickEvent(type: String, position: Int) {

                }

            })
        }
    }

    /**
     * Runs after returning from the detail or login screens, so wishlist changes made elsewhere
     * show up on the product cards.
     */
    override fun onResume() {
        super.onResume()
        updateList()
    }

    /**
     * For every product in both lists, wishlist_item_id is first reset to 0 and then set from any
     * local database row whose product_id equals the product's id, so products no longer in the
     * database lose their mark. For example, a product with id "7" and a row holding product_id
     * "7" and wishlist_item_id "42" gets 42. If several rows match, the last one wins. The work
     * grows with products times rows.
     */
    private fun updateList() {

        val dbList = productsDBHelper.getAllWishListProducts()
        if (arrListNewStore.isNotEmpty()) {
            for (i in 0 until arrListNewStore.size) {
                arrListNewStore[i]?.wishlist_item_id = 0
                if (dbList.size > 0) {
                    for (j in 0 until dbList.size) {
                        if (arrListNewStore[i]?.id.equals(dbList[j]?.product_id)) {
                            arrListNewStore[i]?.wishlist_item_id =
                                dbList[j]?.wishlist_item_id?.toInt()
                        }
                    }
                }
            }

        }

        if (arrListPopular.isNotEmpty()) {
            for (i in 0 until arrListPopular.size) {
                arrListPopular[i]?.wishlist_item_id = 0
                if (dbList.size > 0) {
                    for (j in 0 until dbList.size) {
                        if (arrListPopular[i]?.id.equals(dbList[j]?.product_id)) {
                            arrListPopular[i]?.wishlist_item_id =
                                dbList[j]?.wishlist_item_id?.toInt()
                        }
                    }
                }
            }

        }

        // Both adapters redraw whether or not any ID changed, and the activity then recomputes its
        // badge.
        adapterNewArrival?.notifyDataSetChanged()
        adapterPopular?.notifyDataSetChanged()

        mActivity.updateBadge()
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference. The dialog is full
     * screen with a transparent background and the toolbar's red status bar color, and it can be
     * closed neither by the back key nor by an outside touch.
     */
    fun showSkeletonDialog() {
        val inflater = layoutInflater
        @SuppressLint("InflateParams") val dialogView = inflater.inflate(R.layout.dialog_with_empty, null)

        skeletonProgressDialog = Dialog(mActivity, R.style.MyTheme)
        skeletonProgressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        skeletonProgressDialog?.setContentView(dialogView)
        skeletonProgressDialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        skeletonProgressDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        skeletonProgressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, clearing systemUiVisibility removes all system UI flags from
            // the dialog window, including a light status bar.
            skeletonProgressDialog?.window?.decorView?.systemUiVisibility = 0
        }
        skeletonProgressDialog?.window?.statusBarColor = resources.getColor(R.color.red_color_toolbar)
        if (skeletonProgressDialog != null && !skeletonProgressDialog!!.isShowing) {
            skeletonProgressDialog?.show()
            skeletonProgressDialog?.setCancelable(false)
            skeletonProgressDialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Safe to call when no dialog was ever created or when it is already dismissed, because both
     * cases are checked first.
     */
    fun hideSkeletonProgressDialog() {
        if (skeletonProgressDialog != null && skeletonProgressDialog!!.isShowing) {
            skeletonProgressDialog?.dismiss()
        }
    }

    /**
     * A fragment hidden with a hide transaction gets no onResume when it is shown again, so the
     * wishlist marks are resynced here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateList()
        }
    }

    /**
     * Disposing stops the home response from being delivered after the fragment's view is
     * destroyed, and the skeleton dialog of a load cut short is dismissed. A rebuilt view fetches
     * the home data again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideSkeletonProgressDialog()
    }

    /**
     * The title and ID are stored in the arguments Bundle, which the system restores when it
     * recreates the fragment, so onViewCreated can read them back.
     */
    companion object {
        @JvmStatic
        fun newInstance(title: String, id: String) =
                HomeFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TITLE, title)
                        putString(ARG_ID, id)
                    }
                }
    }
}
