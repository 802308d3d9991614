/*
 * Shows one tab's shop categories in a pull-to-refresh list and loads them from the server by the
 * category id passed in the arguments. onResume starts the first load once the view is visible.
 * While a first load runs, a shimmer placeholder and a full-screen dialog cover the list; a
 * refresh shows only the swipe spinner instead. The response's children fill one list that the
 * adapter shares, and taps on its rows go back through the category interface to the host
 * activity, which opens either a product list or a sub-category screen.
 */
package com.melrolix.miniso.shops.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.shops.adapter.ShopsCategoryAdapter
import com.melrolix.miniso.shops.interfaces.ShopsCategoryInterface
import com.melrolix.miniso.shops.model.CategoryResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_shops.*

/**
 * A simple [Fragment] subclass.
 * Use the [ShopsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ShopsFragment : Fragment() {

    // Set in initializeFields; it is used before that point only by code that runs after
    // onViewCreated.
    private lateinit var mActivity: HomeActivity

    private var adapterCategories: ShopsCategoryAdapter? = null
    // The adapter holds this exact instance, so it must be changed in place and never reassigned.
    private var arrListShopsCategory: ArrayList<CategoryResponseModel?> = ArrayList(0)
    private var disposable: Disposable? = null
    // Marks a load started by pull-to-refresh; it decides whether the skeleton is shown and which
    // loading indicator hideLoading stops.
    private var isFromRefresh = false
    private var skeletonProgressDialog: Dialog? = null
    // Set as soon as a load starts, so onResume does not begin a second request; it is cleared
    // only when a live request is disposed.
    private var isDataLoaded = false
    private var tabTitle: String? = ""
    private var tabID: String? = ""

    companion object {
        /**
         * title is stored as the tab title and id as the category id.
         */
        @JvmStatic
        fun newInstance(title: String, id: String) =
                ShopsFragment().apply {
                    // These keys are the ones onCreate reads back into tabTitle and tabID.
                    arguments = Bundle().apply {
                        putString("title", title)
                        putString("id", id)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tabTitle = it.getString("title")
            tabID = it.getString("id").toString()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("shopCategoryID", tabID)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        onClickListeners()
    }

    /**
     * Handles category clicks coming from the adapter:
     * opens the product list for leaf categories, otherwise the sub category screen
     */
    private val interfaceShopsCategory: ShopsCategoryInterface = object : ShopsCategoryInterface {
        override fun onCategoryClickEvent(type: String?, position: Int) {
            if (type == "categoryClick") {
                // Categories with no children are leaves and go straight to the product list; the
                // empty string is the fallback when the name is null.
                if (arrListShopsCategory[position]?.children_data.isNullOrEmpty()) {
                    mActivity.loadHomeProductFragment(arrListShopsCategory[position]?.id.toString(), arrListShopsCategory.get(position)?.name
                            ?: "", "shops", "", "")
                } else {
                    var mArrChildList = arrListShopsCategory[position]?.children_data
                    // An "all" entry is inserted only when the first child is not one already,
                    // because the child list is changed in place and kept between taps. For
                    // example, children [A, B] become [All, A, B] on the first tap; on a second
                    // tap the first child has isAllData true, so the list stays as it is.
                    if (arrListShopsCategory[position]?.children_data?.get(0)?.isAllData == false && mArrChildList != null) {

                        // The entry copies the parent's id and images, so choosing it shows the
                        // whole parent category; its true flag is what the check above looks for.
                        mArrChildList.add(0,
                                CategoryResponseModel(
                                        arrListShopsCategory[position]?.id,
                                        arrListShopsCategory[position]?.parent_id,
                                        mActivity.resources.getString(R.string.all_cat_name),
                                        arrListShopsCategory[position]?.is_active,
                                        arrListShopsCategory[position]?.position,
                                        null,
                                        arrListShopsCategory[position]?.product_count,
                                        arrListShopsCategory[position]?.image,
                                        arrListShopsCategory[position]?.banner_image_url,
                                        arrListShopsCategory[position]?.thumbnail_image,
                                        null,
                                        true,
                                        arrListShopsCategory[position]?.name)
                        )
                    }
                    mActivity.loadShopSubCategoryFragment(arrListShopsCategory[position])
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shops, container, false)
    }

    /**
     * Initialize Field Variables, Custom Views and Adapter
     */
    private fun initializeFields() {
        // The host must be a HomeActivity, or this cast throws.
        mActivity = activity as HomeActivity

        //Shops Category
        val liCategories = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        rvCategories.layoutManager = liCategories
        // The adapter gets the shared list and the click handler, so later clear or addAll calls
        // plus notifyDataSetChanged keep the rows current.
        adapterCategories = ShopsCategoryAdapter(arrListShopsCategory, interfaceShopsCategory)
        rvCategories.adapter = adapterCategories
    }

    /**
     * On Click Listener
     */
    private fun onClickListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            // Setting the flag first makes getCategories skip the skeleton and makes hideLoading
            // stop this spinner.
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getCategories()
        }
    }


    /**
     * Show ShimmerFrameLayout & Progress Bar
     */
    private fun showAppSkeleton() {
        shimmerShops.visibility = View.VISIBLE
        rvCategories.visibility = View.GONE
        shimmerShops.startShimmer()
        showSkeletonDialog()
    }

    /**
     * Hide ShimmerFrameLayout & Progress Bar
     */
    private fun hideAppSkeleton() {
        shimmerShops.visibility = View.GONE
        rvCategories.visibility = View.VISIBLE
        shimmerShops.stopShimmer()
        hideSkeletonProgressDialog()
    }

    /**
     * Fetch Shops Category from Server
     */
    private fun getCategories() {
        // The flag is set even when there is no connection, so a failed or offline load is not
        // retried on resume. Only a pull-to-refresh or a disposed request allows another load.
        isDataLoaded = true
        val status = NetworkUtil.getConnectivityStatus(mActivity)
        // A status of 0 is treated as offline.
        if (status != 0) {
            if (!isFromRefresh) {
                showAppSkeleton()
            }
            // The path combines the tab's category id and the current language. The request runs
            // on the io scheduler and its results arrive on the main thread, where the views are
            // updated.
            disposable = Global.getApiService().categoriesApi("category/$tabID?lang=${Global.getLanguage(mActivity)}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->

                        if (response != null) {
                            hideLoading()
                            hideAppSkeleton()
                            // Clearing before adding replaces the old rows rather than appending
                            // to them. An empty or missing children list leaves an empty list.
                            arrListShopsCategory.clear()
                            if (!response.children_data.isNullOrEmpty()) {
                                arrListShopsCategory.addAll(response.children_data)
                            }
                            adapterCategories?.notifyDataSetChanged()
                        } else {
                            hideLoading()
                            hideAppSkeleton()
                            // A null response is reported with the same error snackbar as a failed
                            // request.
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), swipeRefreshLayout)
                        }
                    }, { throwable ->
                        hideLoading()
                        hideAppSkeleton()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), swipeRefreshLayout)
                    })
        } else {
            // With no connection, a pull to refresh stops its spinner at once.
            hideLoading()
        }
    }


    private fun hideLoading() {
        // A first load and a refresh use different indicators. Only the refresh branch resets
        // isFromRefresh, so the next load shows the skeleton again.
        if (!isFromRefresh) {
            mActivity.hideProgressDialog()
        } else if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing && isFromRefresh) {
            swipeRefreshLayout.isRefreshing = false
            isFromRefresh = false
        }
    }

    /**
     * Set Skeleton Loader For App
     */
    fun showSkeletonDialog() {
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.dialog_with_empty, null)
        // A new dialog is built on each call and stored in the field that
        // hideSkeletonProgressDialog dismisses.
        skeletonProgressDialog = Dialog(mActivity, R.style.MyTheme)
        skeletonProgressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        skeletonProgressDialog?.setContentView(dialogLayout)

        skeletonProgressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        skeletonProgressDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        skeletonProgressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        var version = Build.VERSION.SDK_INT
        if (version >= Build.VERSION_CODES.M) {
            // Clears all system UI visibility flags on the dialog's decor view.
            skeletonProgressDialog?.window?.decorView?.systemUiVisibility = 0
        }
        skeletonProgressDialog?.window?.statusBarColor = resources.getColor(R.color.red_color_toolbar)
        if (skeletonProgressDialog != null && !skeletonProgressDialog!!.isShowing) {
            skeletonProgressDialog?.show()
            // Back and outside touches cannot close it, so it stays up until hideAppSkeleton or
            // onDestroyView dismisses it.
            skeletonProgressDialog?.setCancelable(false)
            skeletonProgressDialog?.setCanceledOnTouchOutside(false)
        }
    }


    fun hideSkeletonProgressDialog() {
        // Safe to call when no dialog was created or it is already closed.
        if (skeletonProgressDialog != null && skeletonProgressDialog!!.isShowing)
            skeletonProgressDialog!!.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //Dispose Disposable Object Once Fragment's View Is Destroyed; a load cut short runs again on
        //the next resume, and its skeleton dialog is dismissed
        if (disposable != null && !disposable!!.isDisposed) {
            // Clearing isDataLoaded here lets onResume restart a load that was cut off.
            disposable!!.dispose()
            isDataLoaded = false
        }
        hideSkeletonProgressDialog()
    }

    /**
     * Update or load data if its visible and not loaded yet
     */
    override fun onResume() {
        super.onResume()
        // isVisible is false until the fragment is added and its view is shown, so a hidden tab
        // does not load.
        if (!isDataLoaded && isVisible) {
            getCategories()
        }
    }
}
